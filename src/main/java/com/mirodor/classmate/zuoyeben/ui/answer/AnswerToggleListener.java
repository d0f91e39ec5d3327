package com.mirodor.classmate.zuoyeben.ui.answer;

import android.widget.CompoundButton;

// multiple-choice answer: toggles this option's letter in the answer string
final class AnswerToggleListener implements CompoundButton.OnCheckedChangeListener {
	final AnswerActivity activity;
	
	AnswerToggleListener(AnswerActivity activity) {
		this.activity = activity;
	}

	public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// if checked: replace the "0" placeholder or append this option
		// if unchecked: remove this option, and if no option is left, use "0"
		String oldAns = activity.questions.get(activity.currentIndex).getStudentObjAnswer();
		// The button text is the option letter. Letters are appended in click order: "0", check B
		// gives "B", then A gives "BA"; unchecking both gives "0".
		String nowId = (String) buttonView.getText();
		String newAns = oldAns;
		
		if (isChecked) {
			if (oldAns.equals("0"))
				newAns = nowId;
			else if (!oldAns.contains(nowId))
				newAns = oldAns + nowId;
		} else {
			if (oldAns.contains(nowId)) {
				newAns = oldAns.replace(nowId, "");
				if (newAns.equals(""))
					newAns = "0";
			}
		}
		activity.questions.get(activity.currentIndex).setStudentObjAnswer(newAns);
	}
}
