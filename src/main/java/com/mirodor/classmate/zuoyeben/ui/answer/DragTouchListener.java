/*
 * A vertical drag moves the answer panel to the finger's raw screen Y, first showing the panel if
 * it is hidden. Every touch event is consumed.
 */
package com.mirodor.classmate.zuoyeben.ui.answer;

import android.view.MotionEvent;
import android.view.View;

final class DragTouchListener implements View.OnTouchListener {
    private int lastY;
    final AnswerActivity activity;

    DragTouchListener(AnswerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent e) {
        switch (e.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // While the question info layout is gone, moves are swallowed and the panel stays
                // put.
                if (activity.questionInfoLayout.getVisibility() == View.GONE) {
                    return true;
                }
                lastY = (int) e.getRawY();
                // Both limits are exclusive, so a Y equal to either limit is ignored.
                if (lastY > activity.dragBottomLimit
                        && lastY < activity.dragTopLimit) {
                    if (activity.isPanelHidden) {
                        activity.showAnswerPanel();
                    }
                    activity.movePanelTo(lastY);
                }
                break;
        }
        return true;
    }
}
