/*
 * Lets the user drag and pinch-zoom an image by rewriting its image matrix on each touch event,
 * then moves a companion layout to follow it. A first touch stores a snapshot matrix and a start
 * point; each move rebuilds currentMatrix from that snapshot plus the whole offset or scale since
 * the gesture began, so changes never pile up from event to event. mode tracks the gesture: 0
 * idle, 1 one-finger drag, 2 pinch.
 */
package com.mirodor.classmate.zuoyeben.ui;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

final class ImageZoomTouchListener implements View.OnTouchListener {
    final BrowseActivity activity;
    final ImageView imageView;
    final FrameLayout.LayoutParams layoutParams;
    final LinearLayout layout;
    private int mode;
    private PointF startPoint;
    private PointF midPoint;
    private Matrix savedMatrix;
    private Matrix currentMatrix;
    private float startDistance;

    ImageZoomTouchListener(BrowseActivity BrowseActivity, ImageView imageView, FrameLayout.LayoutParams layoutParams, LinearLayout layout) {
        this.activity = BrowseActivity;
        this.imageView = imageView;
        this.layoutParams = layoutParams;
        this.layout = layout;

        mode = 0;
        savedMatrix = new Matrix();
        startPoint = new PointF();
        startDistance = 0.0f;
        currentMatrix = new Matrix();
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        // Masking with 255 (MotionEvent.ACTION_MASK) strips the pointer index, so a second
        // finger's down and up arrive as 5 and 6.
        switch (motionEvent.getAction() & 255) {
            case 0:
                mode = 1;
                savedMatrix.set(imageView.getImageMatrix());
                startPoint.set(motionEvent.getX(), motionEvent.getY());
                break;
            case 1:
            // Lifting any finger ends the gesture; after a pinch the remaining finger moves
            // nothing until a new first touch takes a fresh snapshot.
            case 6:
                mode = 0;
                break;
            case 2:
                if (mode == 1) {
                    currentMatrix.set(savedMatrix);
                    currentMatrix.postTranslate(motionEvent.getX() - startPoint.x, motionEvent.getY() - startPoint.y);
                } else if (mode == 2) {
                    currentMatrix.set(savedMatrix);
                    float distance = BrowseActivity.getFingerSpacing(motionEvent);
                    if (distance > 10.0f) {
                        // Scale is the ratio to the spacing at pinch start: fingers 100 px apart
                        // spreading to 150 px give 1.5, applied about the start midpoint.
                        float f = distance / startDistance;
                        currentMatrix.postScale(f, f, midPoint.x, midPoint.y);
                    }
                }
                imageView.setImageMatrix(currentMatrix);
                new ImagePosition(activity);
                ImagePosition position = BrowseActivity.getImagePosition(activity, imageView);
                // Margins are truncated to whole pixels before the layout is moved to the computed
                // position.
                layoutParams.leftMargin = (int) position.leftMargin;
                layoutParams.topMargin = (int) position.topMargin;
                layout.setLayoutParams(layoutParams);
                break;
            case 5:
                startDistance = BrowseActivity.getFingerSpacing(motionEvent);
                // Fingers 10 px apart or closer keep the drag, so no pinch starts without a
                // midpoint or with a spacing near zero.
                if (startDistance > 10.0f) {
                    mode = 2;
                    midPoint = BrowseActivity.getMidPoint(motionEvent);
                    savedMatrix.set(imageView.getImageMatrix());
                    break;
                }
                break;
        }
        // Returning true consumes every event, so this view keeps receiving the moves and ups of
        // the gesture.
        return true;
    }
}
