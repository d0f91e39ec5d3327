/*
 * Lets a finger drag the panel divider: each move inside the allowed band passes the finger's
 * screen Y, less half the drag bar's height, to the activity as the new panel height. It does
 * nothing while the question info layout is gone. It consumes every event.
 */
package com.mirodor.classmate.zuoyeben.ui.answer.correct;

import android.view.MotionEvent;
import android.view.View;

final class QuestionDetailDragListener implements View.OnTouchListener {

    private int lastTouchY;

    final QuestionDetailActivity activity;

    QuestionDetailDragListener(QuestionDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {

        if (event.getAction() == MotionEvent.ACTION_MOVE) {

            // While the info layout is hidden, moves are swallowed, so the panel height stays as
            // it is.
            if (activity.questionInfoLayout.getVisibility() == View.GONE) {
                return true;
            }

            lastTouchY = (int) event.getRawY();

            // The band is exclusive at both ends. For example, with bottomBarHeight 100, a 40 px
            // bar and dragTop 900, Y 500 sets the height to 480, while Y 120 or 900 is ignored.
            if (lastTouchY > activity.bottomBarHeight + activity.dragLayout.getHeight() / 2
                    && lastTouchY < activity.dragTop) {

                // Collapsed answers are restored before resizing, so the new height applies to the
                // expanded layout.
                if (activity.answersCollapsed) {
                    activity.restoreAnswers();
                }

                activity.setPanelHeight(lastTouchY
                        - activity.dragLayout.getHeight() / 2);
            }
        }

        return true;
    }
}
