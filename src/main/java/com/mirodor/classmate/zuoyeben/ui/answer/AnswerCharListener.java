/*
 * Writes the checked button's first text character into the current question's objective answer
 * string, at index subIndex. Only the check event changes the answer; unchecking does nothing.
 */
package com.mirodor.classmate.zuoyeben.ui.answer;

import android.widget.CompoundButton;

// replaces the answer character at the current sub-answer position
final class AnswerCharListener implements CompoundButton.OnCheckedChangeListener {
	final AnswerActivity activity;
	
	AnswerCharListener(AnswerActivity activity) {
		this.activity = activity;
	}

	public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (isChecked) {
			String newCharStr = (String) buttonView.getText();
			String oldAnswerStr = activity.questions.get(activity.currentIndex).getStudentObjAnswer();
			char[] oldAnswerCharArray = oldAnswerStr.toCharArray();
			// The old answer must already be longer than subIndex. For example, "ABCD" with
			// subIndex 2 and button "X" gives "ABXD".
			oldAnswerCharArray[activity.subIndex] = newCharStr.charAt(0);
			String newAnswerStr = new String(oldAnswerCharArray);
			activity.questions.get(activity.currentIndex).setStudentObjAnswer(newAnswerStr);
		}
	}
}
