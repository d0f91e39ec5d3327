/*
 * Lets the user pan ShowPageActivity's image with one finger and pinch-zoom it with two. Each
 * gesture saves the image matrix when it starts. Every move event rebuilds activity.matrix from
 * that saved matrix plus one translate or one scale, then applies it to activity.imageView, so
 * offsets never pile up across move events.
 */
package com.mirodor.classmate.zuoyeben.ui.display.handwriter;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

final class ImageTouchListener implements View.OnTouchListener {

    final ShowPageActivity activity;
    /**
     * 0 is idle, 1 is dragging, 2 is pinching; lifting any finger returns it to 0, so a pinch
     * never turns back into a drag.
     */
    private int touchMode;
    private PointF pinchCenter;
    private Matrix startMatrix;
    private PointF startPoint;
    /**
     * Finger distance taken at each second-finger touch; the pinch scale is the current distance
     * divided by it.
     */
    private float startSpacing;

    ImageTouchListener(ShowPageActivity activity) {
        this.activity = activity;
        touchMode = 0;
        startMatrix = new Matrix();
        startPoint = new PointF();
        startSpacing = 0;
    }

    ImageTouchListener(ShowPageActivity activity, byte unused) {
        this(activity);
    }

    /**
     * 触摸事件响应获取
     *
     * @param v     响应控件
     * @param event 事件
     */
    @Override
    public final boolean onTouch(View v, MotionEvent event) {

        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                touchMode = 1;
                startMatrix.set(activity.imageView.getImageMatrix());
                startPoint.set(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                touchMode = 0;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                startSpacing = spacing(event);
                // Fingers 10 px apart or closer keep the drag.
                if (startSpacing > 10f) {
                    touchMode = 2;
                    pinchCenter = new PointF((event.getX(0) + event.getX(1)) / 2,
                            (event.getY(0) + event.getY(1)) / 2);
                    startMatrix.set(activity.imageView.getImageMatrix());
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (touchMode == 1) {
                    // Example: down at (100,200) and now at (130,180) gives a translation of
                    // (30,-20) on the matrix saved at touch-down.
                    activity.matrix.set(startMatrix);
                    activity.matrix.postTranslate(event.getX() - startPoint.x,
                            event.getY() - startPoint.y);
                } else if (touchMode == 2) {
                    activity.matrix.set(startMatrix);
                    float newSpacing = spacing(event);
                    if (newSpacing > 10f) {
                        // Example: fingers 100 px apart at the start and 150 px apart now give
                        // scale 1.5 about the midpoint saved at pointer-down.
                        float scale = newSpacing / startSpacing;
                        activity.matrix.postScale(scale, scale, pinchCenter.x, pinchCenter.y);
                    }
                }
                break;
            default:
                break;
        }
        activity.imageView.setImageMatrix(activity.matrix);
        return true;
    }

    /**
     * 获取触摸距离
     *
     * @param event event
     */
    private static float spacing(MotionEvent event) {
        // Reads pointer indices 0 and 1, so it must only run while two or more fingers are down.
        float x = event.getX(1) - event.getX(0);
        float y = event.getY(1) - event.getY(0);
        return (float) Math.sqrt(x * x + y * y);
    }
}
