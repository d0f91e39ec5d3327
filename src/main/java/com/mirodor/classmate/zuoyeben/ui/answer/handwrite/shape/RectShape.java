/*
 * Keeps an axis-aligned rectangle spanned by the touch-down point and the latest touch point and
 * strokes its outline. The constructor fixes one corner, updatePoint moves the opposite one, and
 * draw orders both before drawing.
 */
package com.mirodor.classmate.zuoyeben.ui.answer.handwrite.shape;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.mirodor.classmate.zuoyeben.ui.answer.handwrite.touch.Shape;

public final class RectShape implements Shape{

    private float startX, startY;
    private float endX, endY;
    private int strokeWidth, color;

    public RectShape() {
        startX = 0;
        startY = 0;
        endX = 0;
        endY = 0;
    }

    public RectShape(float x, float y, int strokeWidth, int color){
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
        // Swaps coordinates so left <= right and top <= bottom for any drag direction; start
        // (30,90) and end (10,20) give the rectangle 10,20 to 30,90. Equal values are swapped too,
        // with no effect.
        float left = startX, right = endX, top = startY, bottom = endY, temp;
        if (!(left < right)) {
            temp = left; left = right; right = temp;
        }
        if (!(top < bottom)) {
            temp = top; top = bottom; bottom = temp;
        }
        canvas.drawRect(new RectF(left, top, right, bottom), paint);
    }

    @Override
    public final String toString() {
        return "rect";
    }
}
