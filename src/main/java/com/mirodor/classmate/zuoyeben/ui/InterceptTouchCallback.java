/*
 * Paint view state callback that ties scrolling to the undo/redo state. When undo/redo is enabled
 * the scroll view may intercept touches; otherwise it is told not to.
 */
package com.mirodor.classmate.zuoyeben.ui;

import com.mirodor.classmate.zuoyeben.ui.answer.handwrite.touch.StateListener;

final class InterceptTouchCallback implements StateListener {
    final BrowseActivity activity;

    InterceptTouchCallback(BrowseActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onStateChanged(boolean undoAndRedoEnabled) {
        this.activity.paintScrollView.requestDisallowInterceptTouchEvent(!undoAndRedoEnabled);
    }
}
