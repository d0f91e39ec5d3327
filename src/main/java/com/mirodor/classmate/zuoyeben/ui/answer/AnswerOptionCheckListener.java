/*
 * When an option button becomes checked, its text is stored as the objective answer of the
 * question at the activity's current index. Unchecking writes nothing.
 */
package com.mirodor.classmate.zuoyeben.ui.answer;

import android.widget.CompoundButton;

import com.mirodor.classmate.zuoyeben.model.QuestionSummary;

final class AnswerOptionCheckListener implements CompoundButton.OnCheckedChangeListener {
    final AnswerActivity activity;

    AnswerOptionCheckListener(AnswerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            activity.questions.get(activity.currentIndex).setStudentObjAnswer((String) buttonView.getText());
        }
    }
}
