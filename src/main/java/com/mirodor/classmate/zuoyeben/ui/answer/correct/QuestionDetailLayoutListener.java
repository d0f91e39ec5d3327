/*
 * Sets the panel's starting height once, after the first layout pass, when the views' sizes and
 * positions are known.
 */
package com.mirodor.classmate.zuoyeben.ui.answer.correct;

import android.view.ViewTreeObserver;

/** 页面的 layout 监听，设置 panel 的初始高度。 */
final class QuestionDetailLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    final QuestionDetailActivity activity;

    QuestionDetailLayoutListener(QuestionDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onGlobalLayout() {
        // Removes itself first because global layout fires on every relayout, and the height
        // change below would trigger it again.
        activity.objMultAnswerLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        // Positions are recorded before dragTop is read on the next line, so that value comes from
        // this layout pass.
        activity.recordLayoutPositions();
        activity.setPanelHeight(activity.dragTop - activity.dragLayout.getHeight() / 2);
    }
}
