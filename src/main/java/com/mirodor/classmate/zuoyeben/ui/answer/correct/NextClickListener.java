/*
 * Moves the detail screen to the next sub-question of the current question and redraws it through
 * showCurrentQuestion. The trimmed description length is the sub-question count, the same rule
 * showCurrentQuestion uses.
 */
package com.mirodor.classmate.zuoyeben.ui.answer.correct;

import android.util.Log;
import android.view.View;

import com.mirodor.classmate.zuoyeben.model.QuestionSummary;

final class NextClickListener implements View.OnClickListener {

    final QuestionDetailActivity activity;

    NextClickListener(QuestionDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // With a description that trims to 5 characters, subIndex ranges over 0..4. At 4 the click
        // only logs, so subIndex never passes the last sub-question.
        QuestionSummary question = activity.questions.get(activity.currentIndex);
        // 已经到达最后一题了
        if (activity.subIndex == question.getDescription().trim().length() - 1) {
            Log.i(QuestionDetailActivity.TAG, "next: " + activity.subIndex + ", answer: " + question.getDescription());
            return;
        }
        activity.subIndex++;
        activity.showCurrentQuestion();
    }
}
