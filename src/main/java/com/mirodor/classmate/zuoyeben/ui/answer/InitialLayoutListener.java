/*
 * Runs once after the first layout pass. It unregisters itself, has the activity compute its
 * layout metrics, then places the panel at the top drag limit.
 */
package com.mirodor.classmate.zuoyeben.ui.answer;

import android.view.ViewTreeObserver;

final class InitialLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final AnswerActivity activity;

    InitialLayoutListener(AnswerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onGlobalLayout() {
        activity.objMultAnswerLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        activity.initLayoutMetrics(); // 初始化布局指标
        activity.movePanelTo(activity.dragTopLimit);
    }
}
