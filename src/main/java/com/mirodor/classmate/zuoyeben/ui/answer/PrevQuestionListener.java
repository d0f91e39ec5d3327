/*
 * Steps back one sub-question unless the index is already 0, in which case it only logs. The index
 * is decremented before saveCurrentAnswer and showAnswerInputs run.
 */
package com.mirodor.classmate.zuoyeben.ui.answer;

import android.util.Log;
import android.view.View;

final class PrevQuestionListener implements View.OnClickListener {
    final AnswerActivity activity;

    PrevQuestionListener(AnswerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        if (activity.subIndex == 0) {
            Log.i(AnswerActivity.TAG, "prev: " + activity.subIndex);
            return;
        }
        activity.subIndex--;
        activity.saveCurrentAnswer();
        activity.showAnswerInputs();
    }
}
