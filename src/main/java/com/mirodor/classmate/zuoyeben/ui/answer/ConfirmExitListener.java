/*
 * Confirm button of the exit dialog: closes it and asks the activity to leave the answer screen.
 */
package com.mirodor.classmate.zuoyeben.ui.answer;

import android.content.DialogInterface;

import com.mirodor.classmate.zuoyeben.common.AppUtils;

final class ConfirmExitListener implements DialogInterface.OnClickListener {
	final AnswerActivity activity;
	
	ConfirmExitListener(AnswerActivity activity) {
		this.activity = activity;
	}

	public final void onClick(DialogInterface dialog, int which) {
		// On a reported repeated click it returns before dismissing, so the dialog stays open.
		if (AppUtils.isRepeatedClick2s()) return;
		dialog.dismiss();
		
		activity.exitAnswer(activity);
	}
}
