/*
 * Stops paintScrollView and its parents from intercepting touches while handwriting is off, and
 * lifts that block when drawing mode turns on.
 */
package com.mirodor.classmate.zuoyeben.ui.answer.correct;

import com.mirodor.classmate.zuoyeben.ui.answer.handwrite.SlaveView;

final class QuestionDetailHandwriteListener implements SlaveView.StateListener {

    final QuestionDetailActivity activity;

    QuestionDetailHandwriteListener(QuestionDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onStateChanged(boolean drawingMode) {
        activity.paintScrollView.requestDisallowInterceptTouchEvent(!drawingMode);
    }
}
