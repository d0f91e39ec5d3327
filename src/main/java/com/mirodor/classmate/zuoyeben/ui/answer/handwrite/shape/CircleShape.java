/*
 * Keeps a circle whose diameter runs from the touch-down point to the latest touch point, and
 * strokes its outline on a canvas. The constructor fixes the start, updatePoint moves the end and
 * recomputes the radius, and draw centres the circle between the two.
 */
package com.mirodor.classmate.zuoyeben.ui.answer.handwrite.shape;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.mirodor.classmate.zuoyeben.ui.answer.handwrite.touch.Shape;

public final class CircleShape implements Shape{

    private float startX, startY;
    private float endX, endY;
    private float radius;
    private int strokeWidth, color;

    /**
     * Leaves strokeWidth and color at 0.
     */
    public CircleShape() {
        startX = 0;
        startY = 0;
        endX = 0;
        endY = 0;
        radius = 0;
    }

    public CircleShape(float x, float y, int strokeWidth, int color){
        startX = x;
        startY = y;
        endX = startX;
        endY = startY;
        radius = 0;
        this.strokeWidth = strokeWidth;
        this.color = color;
    }

    @Override
    public final void updatePoint(float x, float y) {
        endX = x;
        endY = y;
        // Half the start-to-end distance; for start (0,0) and end (6,8) the distance is 10, so the
        // radius is 5 around centre (3,4).
        radius = (float)(Math.sqrt(((x - startX)*(x - startX) + (y - startY)*(y - startY))) / 2);
    }

    @Override
    public final void draw(Canvas canvas) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(color);
        paint.setStrokeWidth(strokeWidth);
        canvas.drawCircle((startX + endX)/2, (startY + endY)/2, radius, paint);
    }

    @Override
    public final String toString() {
        return "circle";
    }
}
