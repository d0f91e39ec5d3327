/*
 * Tells a tap on the expand icons from a drag on them. A drag moves the panel divider as in the
 * drag listener, and a lift with no drag moves the bar down or up depending on which icon was
 * touched. downY and dragging carry the gesture across events; both DOWN and UP fall through to
 * reset dragging.
 */
package com.mirodor.classmate.zuoyeben.ui.answer.correct;

import android.view.MotionEvent;
import android.view.View;

import com.mirodor.classmate.zuoyeben.R;

public final class QuestionDetailTouchListener implements View.OnTouchListener {

    private int downY;
    private boolean dragging;

    final QuestionDetailActivity activity;

    public QuestionDetailTouchListener(QuestionDetailActivity activity) {
        this.activity = activity;
        dragging = false;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // The down position is the reference for the 3 px drag threshold checked on moves.
            downY = (int) event.getRawY();
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            // Only a press that never turned into a drag counts as a click, so releasing after a
            // drag does not also jump the bar.
            if (!dragging) {
                if (v.getId() == R.id.iv_aqd_expand_down) {
                    activity.moveDragBarDown();
                } else if (v.getId() == R.id.iv_aqd_expand_up) {
                    activity.moveDragBarUp();
                }
            }
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            int touchY = (int) event.getRawY();
            if (touchY > activity.bottomBarHeight + activity.dragLayout.getHeight() / 2
                    && touchY < activity.dragTop) {
                // Dragging starts only after more than 3 px of travel, then sticks for the rest of
                // the gesture. For example, with downY 500, a move to 502 is ignored and a move to
                // 504 starts the drag.
                if (dragging || Math.abs(downY - touchY) > 3) {
                    dragging = true;
                    if (activity.answersCollapsed) {
                        activity.restoreAnswers();
                    }
                    // The height is the finger's Y less half the bar, so the bar's centre tracks
                    // the finger.
                    activity.setPanelHeight(touchY
                            - activity.dragLayout.getHeight() / 2);
                    return true;
                }
            }

            return true;
        } else {
            return true;
        }

        // Reached only after DOWN or UP, which end or begin a gesture, so the next gesture starts
        // as a possible tap.
        dragging = false;
        return true;
    }
}
