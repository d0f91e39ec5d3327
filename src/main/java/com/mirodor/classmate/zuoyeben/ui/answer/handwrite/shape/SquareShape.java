/*
 * Draws the outline of a square anchored at the touch-down point and reaching toward the latest
 * touch point. updatePoint stores the raw end point; draw first snaps it so both sides match,
 * writes it back to the fields, then orders the corners and draws.
 */
package com.mirodor.classmate.zuoyeben.ui.answer.handwrite.shape;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.mirodor.classmate.zuoyeben.ui.answer.handwrite.touch.Shape;

public final class SquareShape implements Shape{

    private float startX, startY;
    private float endX, endY;
    private int strokeWidth, color;

    public SquareShape() {
        startX = 0;
        startY = 0;
        endX = 0;
        endY = 0;
    }

    public SquareShape(float x, float y, int strokeWidth, int color){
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
        // Cuts the longer axis down to the shorter one while keeping the drag direction; start
        // (0,0) and end (30,10) snap to (10,10). A drag with no horizontal change collapses to a
        // side of 0.
        if ((endY > startY && endX > startX) || (endY < startY && endX < startX)) {
            if (Math.abs(endX - startX) > Math.abs(endY - startY)) {
                endX = startX + endY - startY;
            } else {
                endY = startY + endX - startX;
            }
        } else {
            if (Math.abs(endX - startX) > Math.abs(endY - startY)) {
                endX = startX + startY - endY;
            } else {
                endY = startY + startX - endX;
            }
        }
        // Unlike RectShape, the swaps put the larger values in left and top, so the square spans
        // from right,bottom; the snapped (10,10) gives 0,0 to 10,10.
        float left = startX, right = endX, top = startY, bottom = endY, temp;
        if (left < right) {
            temp = left; left = right; right = temp;
        }
        if (top < bottom) {
            temp = top; top = bottom; bottom = temp;
        }
        if((Math.abs(left - right) > Math.abs(top - bottom))) {
            canvas.drawRect(new RectF(right, bottom, right + top - bottom, top), paint);
        } else {
            canvas.drawRect(new RectF(right, bottom, left, bottom + left - right),paint);
        }
    }

    @Override
    public final String toString() {
        return "rect";
    }
}
