/*
 * Builds a freehand stroke as a path of quadratic segments through successive touch points and
 * strokes it with round joins and caps. The constructor starts the path at the first point, and
 * each updatePoint extends it.
 */
package com.mirodor.classmate.zuoyeben.ui.answer.handwrite.shape;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import com.mirodor.classmate.zuoyeben.ui.answer.handwrite.touch.Shape;

public final class CurveShape implements Shape{

    private Path path;
    private float lastX, lastY;
    private int strokeWidth, color;

    public CurveShape() {
        path = new Path();
        strokeWidth = 1;
    }

    public CurveShape(float x, float y, int strokeWidth, int color){
        path = new Path();
        this.strokeWidth = strokeWidth;
        lastX = x;
        lastY = y;
        path.moveTo(lastX, lastY);
        this.color = color;
    }

    @Override
    public final void updatePoint(float x, float y) {
        // The previous point is the control point and the midpoint is the end, which smooths
        // corners; from last (0,0) to (10,4) the segment ends at (5,2), so the final half step
        // appears only after another point.
        path.quadTo(lastX, lastY, (lastX + x) / 2, (lastY + y) / 2);
        lastX = x;
        lastY = y;
    }

    @Override
    public final void draw(Canvas canvas) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setColor(color);
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        canvas.drawPath(path, paint);
    }

    @Override
    public final String toString() {
        return "curve";
    }
}
