/*
 * Advances subIndex to the next position in the current question and redisplays the inputs,
 * stopping at the last position.
 */
package com.mirodor.classmate.zuoyeben.ui.answer;

import android.util.Log;
import android.view.View;

import com.mirodor.classmate.zuoyeben.model.QuestionSummary;

final class NextQuestionListener implements View.OnClickListener {
	final AnswerActivity activity;
	
	NextQuestionListener(AnswerActivity activity) {
		this.activity = activity;
	}

	public final void onClick(View view) {
		QuestionSummary currentQuestion = activity.questions.get(activity.currentIndex);
		// The last index comes from the trimmed description length. For example, "ABCD" gives 3,
		// and at index 3 the click only logs.
		int lastIndex = currentQuestion.getDescription().trim().length() - 1;
		if (activity.subIndex == lastIndex) {
			Log.i(activity.TAG, "next: " + activity.subIndex + ", answer: " + currentQuestion.getDescription());
			return;
		}

		// subIndex is raised before saveCurrentAnswer and showAnswerInputs run, so both see the
		// new position.
		activity.subIndex++;
		activity.saveCurrentAnswer();
		activity.showAnswerInputs();
	}
}
