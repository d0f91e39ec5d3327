/*
 * Maps the checked button of a radio group to one of three mode switches on the activity: check,
 * correct or rectify.
 */
package com.mirodor.classmate.zuoyeben.ui.correct;

import android.widget.RadioGroup;

import com.mirodor.classmate.zuoyeben.R;

final class CheckModeListener implements RadioGroup.OnCheckedChangeListener {
	final ChooseActivity activity;

	CheckModeListener(ChooseActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onCheckedChanged(RadioGroup rg, int radioIndex) {
		// The second argument is the checked button's view id, not an index; an id outside these
		// three cases is ignored.
		switch (radioIndex) {
		case R.id.rb_ach_check:
			activity.switchToCheckMode();
			break;
		case R.id.rb_ach_correct:
			activity.switchToCorrectMode();
			break;
		case R.id.rb_ach_rectify:
			activity.switchToRectifyMode();
			break;
		}
	}
}
