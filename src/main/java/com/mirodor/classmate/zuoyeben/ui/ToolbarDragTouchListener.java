/*
 * Resizes the paint area while a finger moves over the drag bar, as long as the question info
 * layout is not gone, and shows a hidden answer area again.
 */
package com.mirodor.classmate.zuoyeben.ui;

import android.view.MotionEvent;
import android.view.View;

final class ToolbarDragTouchListener implements View.OnTouchListener {
    private int touchY;
    final BrowseActivity activity;

    ToolbarDragTouchListener(BrowseActivity BrowseActivity) {

        this.activity = BrowseActivity;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        if (motionEvent.getAction() == 2 && this.activity.questionInfoLayout.getVisibility() != View.GONE) {
            this.touchY = (int) motionEvent.getRawY();
            // The finger must lie below bottomBarHeight plus half the bar and above dragTop; the
            // height passed on is the finger's raw Y minus half the bar.
            if (touchY > activity.bottomBarHeight + activity.dragLayout.getHeight() / 2 && touchY < activity.dragTop) {
                if (activity.answerHidden) {
                    this.activity.showAnswerArea();
                }
                BrowseActivity.setPaintAreaHeight(activity, touchY - activity.dragLayout.getHeight() / 2);
            }
        }
        return true;
    }
}
