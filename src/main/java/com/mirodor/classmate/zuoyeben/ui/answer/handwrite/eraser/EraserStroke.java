/*
 * Builds an eraser stroke from touch points as a smoothed path and paints it with a CLEAR transfer
 * mode, so drawing removes pixels along the path instead of adding color; the constructor sets the
 * start point and updatePoint extends it.
 */
package com.mirodor.classmate.zuoyeben.ui.answer.handwrite.eraser;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import com.mirodor.classmate.zuoyeben.ui.answer.handwrite.touch.Shape;

/**
 * Eraser stroke: a path smoothed like CurveShape, brushSize wide, that clears the strokes layer it
 * is drawn into (the background below shows again).
 */
public final class EraserStroke implements Shape {

    private Path path;
    private float lastX, lastY;
    private int brushSize;

    public EraserStroke(float x, float y, int brushSize) {
        path = new Path();
        this.brushSize = brushSize;
        lastX = x;
        lastY = y;
        path.moveTo(lastX, lastY);
    }

    @Override
    public final void updatePoint(float x, float y) {
        // Uses the previous point as control and ends at the midpoint; e.g. last (0,0), new (10,4)
        // ends the curve at (5,2).
        path.quadTo(lastX, lastY, (lastX + x) / 2, (lastY + y) / 2);
        lastX = x;
        lastY = y;
    }

    @Override
    public final void draw(Canvas canvas) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStrokeWidth(brushSize);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        // CLEAR makes every covered pixel transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        canvas.drawPath(path, paint);
    }

    @Override
    public final String toString() {
        return "eraser";
    }
}
