/*
 * Pans and pinch-zooms the image by rebuilding activity.imageMatrix from a snapshot taken when
 * each gesture starts. Every move applies the total offset or scale since that start, so rounding
 * does not build up across events. Each event ends by pushing imageMatrix to the image view.
 */
package com.mirodor.classmate.zuoyeben.ui.answer.cropPic;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

final class CropTouchListener implements View.OnTouchListener {

    private PointF midPoint;
    /**
     * 0 is idle, 1 is a one-finger drag and 2 is a pinch.
     */
    private int mode;
    private Matrix savedMatrix;
    private PointF startPoint;
    private float oldDist;

    final CropPicActivity activity;

    CropTouchListener(CropPicActivity activity) {
        this.activity = activity;
        mode = 0;
        savedMatrix = new Matrix();
        startPoint = new PointF();
        oldDist = 0;
    }

    /**
     * 计算两指间的距离
     */
    private static float spacing(MotionEvent event) {
        // Uses only pointers 0 and 1, so it is called only once a second finger is down. For
        // example, dx 30 and dy 40 give 50.
        float dx = event.getX(1) - event.getX(0);// 二指所截点的X差值
        float dy = event.getY(1) - event.getY(0);// 二指所截点的Y差值
        return (float) Math.sqrt(dx * dx + dy * dy);// 移动的“斜边”长
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {

        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                mode = 1;
                // The snapshot is read from the view, so the drag continues from what is currently
                // on screen.
                savedMatrix.set(activity.imageView.getImageMatrix());
                startPoint.set(event.getX(), event.getY());
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                oldDist = spacing(event);// 二指的起始距离
                // The pinch, its midpoint and the saved matrix start only when the fingers are
                // more than 10 px apart; closer fingers keep the drag.
                if (oldDist > 10f) {
                    mode = 2;
                    float newX = event.getX(1) + event.getX(0);
                    float newY = event.getY(1) + event.getY(0);
                    // The pinch centre is the average of the two fingers, for example (100, 200)
                    // and (300, 400) give (200, 300). It stays fixed for the whole pinch.
                    midPoint = new PointF(newX / 2, newY / 2);
                    savedMatrix.set(activity.imageView.getImageMatrix());
                }
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                // Lifting any finger ends the gesture, so the remaining finger does not pan until
                // all fingers lift and a new press starts.
                mode = 0;
                break;

            case MotionEvent.ACTION_MOVE:
                if (mode == 1) {// 单指移动
                    activity.imageMatrix.set(savedMatrix);
                    // The offset is measured from the press, not from the last move. For example,
                    // a start at (100, 100) and a finger now at (130, 90) translates the snapshot
                    // by (30, -10).
                    activity.imageMatrix.postTranslate(
                            event.getX() - startPoint.x, event.getY() - startPoint.y);
                } else if (mode == 2) {// 双指放大缩小
                    activity.imageMatrix.set(savedMatrix);
                    float newDist = spacing(event);// 二指的最新距离
                    // Very close fingers are skipped, leaving the restored snapshot, so the scale
                    // never jumps toward zero.
                    if (newDist > 10f) {
                        // For example, fingers 100 px apart at the start and 150 px now give a 1.5
                        // times zoom about midPoint.
                        float scale = newDist / oldDist;
                        activity.imageMatrix.postScale(scale, scale, midPoint.x, midPoint.y);
                        // Only scaling sets matrixChanged; a drag alone leaves it as it was.
                        activity.matrixChanged = true;
                    }
                }
                break;

            default:
                break;
        }

        activity.imageView.setImageMatrix(activity.imageMatrix);
        return true;
    }

}
