/*
 * Lets a drag on the divider resize CorrectActivity's web view: each move event's raw screen Y
 * becomes a new height passed to CorrectActivity.applyWebViewHeight.
 */
package com.mirodor.classmate.zuoyeben.ui.correct;

import android.view.MotionEvent;
import android.view.View;

/** 拖动显示题目图片的区域 */
final class DividerTouchListener implements View.OnTouchListener {
    final CorrectActivity activity;

    DividerTouchListener(CorrectActivity ca) {
        activity = ca;
    }

    private int dragY;

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                dragY = (int) event.getRawY();
                // The divider's centre must stay between headHeight and maxDragTop. For example,
                // with headHeight 100 and a 40-pixel divider, a drag at raw Y 300 gives a height
                // of 300 - 20 - 100 = 180. Moves outside that band are ignored.
                if (dragY > activity.headHeight + activity.dragLayout.getHeight() / 2
                        && dragY < activity.maxDragTop - activity.dragLayout.getHeight() / 2) {
                    CorrectActivity.applyWebViewHeight(activity, dragY - activity.dragLayout.getHeight() / 2 - activity.headHeight);
                }
                break;
            default:
                break;
        }
        // Returning true consumes every event, including the down event, so the view keeps
        // receiving the move events that follow.
        return true;
    }

}
