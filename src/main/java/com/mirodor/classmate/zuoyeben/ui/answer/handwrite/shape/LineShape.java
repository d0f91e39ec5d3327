/*
 * Holds a straight segment from a fixed start point to a movable end point and strokes it on a
 * canvas; updatePoint only moves the end, and draw reads both ends.
 */
package com.mirodor.classmate.zuoyeben.ui.answer.handwrite.shape;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.mirodor.classmate.zuoyeben.ui.answer.handwrite.touch.Shape;

public final class LineShape implements Shape{

    private float startX, startY;
    private float endX, endY;
    private int strokeWidth, color;

    /**
     * Leaves strokeWidth and color at 0.
     */
    public LineShape() {
        startX = 0;
        startY = 0;
        endX = 0;
        endY = 0;
    }

    public LineShape(float startX, float startY, int strokeWidth, int color){
        this.startX = startX;
        this.startY = startY;
        // Start and end coincide until the first updatePoint, so an early draw gives a zero-length
        // line.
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
        canvas.drawLine(startX, startY, endX, endY, paint);
    }

    @Override
    public final String toString() {
        return "line";
    }
}
