/*
 * Tells a tap from a drag on the two expand arrows. A tap calls expandDown or expandUp depending
 * on which arrow was touched, while a drag moves the answer panel within the drag limits. The
 * moved flag is cleared after every down and up event.
 */
package com.mirodor.classmate.zuoyeben.ui.answer;

import android.view.MotionEvent;
import android.view.View;

import com.mirodor.classmate.zuoyeben.R;

public final class ExpandTouchListener implements View.OnTouchListener {
    private boolean moved;
    final AnswerActivity activity;
    private int startY;

    public ExpandTouchListener(AnswerActivity activity) {
        this.activity = activity;
        moved = false;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent e) {
        if (e.getAction() == MotionEvent.ACTION_DOWN) {
            startY = (int) e.getRawY();
        } else if (e.getAction() == MotionEvent.ACTION_UP) {
            // if move nothing, just expand panel
            if (!moved) {
                if (v.getId() == R.id.iv_aa_expand_down) {
                    activity.expandDown();
                } else if (v.getId() == R.id.iv_aa_expand_up) {
                    activity.expandUp();
                }
            }
        } else {
            if (e.getAction() == MotionEvent.ACTION_MOVE) {
                int lastY = (int) e.getRawY();
                if (lastY > activity.dragBottomLimit
                        && lastY < activity.dragTopLimit) {
                    // Before the first real drag, movement of 3 pixels or less from the down point
                    // counts as jitter, so the touch can still end as a tap. For example, down at
                    // 500 and a move to 502 is ignored, while 504 starts a drag.
                    if (!moved && Math.abs(startY - lastY) <= 3) {
                        return true;
                    }
                    moved = true;
                    if (activity.isPanelHidden) {
                        activity.showAnswerPanel();
                    }
                    activity.movePanelTo(lastY);
                }
            }
            return true;
        }

        moved = false;
        return true;
    }
}
