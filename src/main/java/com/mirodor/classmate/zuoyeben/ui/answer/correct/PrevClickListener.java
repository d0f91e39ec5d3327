/*
 * Steps the detail screen back one sub-question and redraws its options. At index 0 it only logs,
 * so subIndex never goes negative.
 */
package com.mirodor.classmate.zuoyeben.ui.answer.correct;

import android.util.Log;
import android.view.View;

/**
 * 查看前一题信息
 *
 */
final class PrevClickListener implements View.OnClickListener {

    final QuestionDetailActivity activity;

    PrevClickListener(QuestionDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // 已经在第一题了
        if (activity.subIndex == 0) {
            Log.i(QuestionDetailActivity.TAG, "prev: " + activity.subIndex);
            return;
        }
        activity.subIndex--;
        activity.showCurrentQuestion();
    }
}
