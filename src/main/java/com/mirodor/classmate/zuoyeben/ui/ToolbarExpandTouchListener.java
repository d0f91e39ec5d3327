/*
 * Handles touches on the expand-up and expand-down arrows: a tap calls expandUp or expandDown,
 * while a vertical drag resizes the paint area the same way the drag bar does. The dragging flag
 * separates the two, so releasing after a drag does not also count as a tap.
 */
package com.mirodor.classmate.zuoyeben.ui;

import android.view.MotionEvent;
import android.view.View;

import com.mirodor.classmate.zuoyeben.R;

public final class ToolbarExpandTouchListener implements View.OnTouchListener {
    private int downY;
    private boolean dragging;
    final BrowseActivity activity;

    public ToolbarExpandTouchListener(BrowseActivity BrowseActivity) {

        this.activity = BrowseActivity;
        this.dragging = false;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        if (motionEvent.getAction() == 0) {
            this.downY = (int) motionEvent.getRawY();
        } else if (motionEvent.getAction() == 1) {
            // A tap without dragging toggles the toolbar
            if (!this.dragging) {
                if (view.getId() == R.id.iv_ab_expand_down) {
                    BrowseActivity.expandDown(activity);
                } else if (view.getId() == R.id.iv_ab_expand_up) {
                    BrowseActivity.expandUp(activity);
                }
            }
        } else {
            if (motionEvent.getAction() == 2) {
                int n = (int) motionEvent.getRawY();
                if (n > activity.bottomBarHeight + activity.dragLayout.getHeight() / 2 && n < activity.dragTop) {
                    // Before a drag begins, moves within 3 px of the down point are ignored: down
                    // at 500 and a move to 502 stays a tap, while a move to 504 starts dragging.
                    if (!dragging && Math.abs(downY - n) <= 3) {
                        return true;
                    }
                    dragging = true;
                    if (activity.answerHidden) {
                        this.activity.showAnswerArea();
                    }
                    BrowseActivity.setPaintAreaHeight(activity, n - activity.dragLayout.getHeight() / 2);
                    return true;
                }
            }
            return true;
        }
        // Reached after both down and up events, resetting dragging so each gesture starts as a
        // possible tap.
        dragging = false;
        return true;
    }
}
