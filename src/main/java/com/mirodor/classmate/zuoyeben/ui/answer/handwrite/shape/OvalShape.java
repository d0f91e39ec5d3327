/*
 * Keeps an ellipse inscribed in the box spanned by the touch-down point and the latest touch
 * point, and strokes its outline. The constructor fixes one corner, updatePoint moves the opposite
 * one, and draw orders both into a box.
 */
package com.mirodor.classmate.zuoyeben.ui.answer.handwrite.shape;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.mirodor.classmate.zuoyeben.ui.answer.handwrite.touch.Shape;

public final class OvalShape implements Shape{

    private float startX, startY;
    private float endX, endY;
    private int strokeWidth, color;

    public OvalShape(float x, float y, int strokeWidth, int color){
        startX = x;
        startY = y;
        endX = startX;
        endY = startY;
        this.strokeWidth = strokeWidth;
        this.color = color;
    }

    @Override
    public final void updatePoint(float x, float y) {
        endX = x;
        endY = y;
    }

    @Override
    public final void draw(Canvas canvas) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(color);
        paint.setStrokeWidth(strokeWidth);
        // Sorts the corners so left <= right and top <= bottom whatever the drag direction; start
        // (50,40) and end (10,80) give the box 10,40 to 50,80.
        float left = startX, right = endX, top = startY, bottom = endY, temp;
        if (!(left < right)) {
            temp = left; left = right; right = temp;
        }
        if (!(top < bottom)) {
            temp = top; top = bottom; bottom = temp;
        }
        canvas.drawOval(new RectF(left, top, right, bottom), paint);
    }

    @Override
    public final String toString() {
        return "oval";
    }
}
