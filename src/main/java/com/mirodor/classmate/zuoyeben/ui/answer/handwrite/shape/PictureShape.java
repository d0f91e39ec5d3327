/*
 * Places a bitmap at fixed integer coordinates on the canvas. The constructor passes the bitmap
 * through AppUtils.fitBitmapToSize with the bitmap's own width and height, and draw paints it with
 * no Paint.
 */
package com.mirodor.classmate.zuoyeben.ui.answer.handwrite.shape;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.mirodor.classmate.zuoyeben.common.AppUtils;
import com.mirodor.classmate.zuoyeben.ui.answer.handwrite.touch.Shape;

public final class PictureShape implements Shape {

    private Bitmap bitmap;
    private int x, y;

    public PictureShape() {
        bitmap = null;
        x = 0;
        y = 0;
    }

    public PictureShape(Bitmap bitmap, int x, int y){
        this.bitmap = AppUtils.fitBitmapToSize(bitmap, bitmap.getWidth(),bitmap.getHeight());
        this.x = x;
        this.y = y;
    }

    /**
     * Empty, so touch moves never shift or resize the picture.
     */
    @Override
    public final void updatePoint(float x, float y) {
    }

    @Override
    public final void draw(Canvas canvas) {
        canvas.drawBitmap(bitmap, x, y, null);
    }

    @Override
    public final String toString() {
        return "DrawPicture";
    }
}
