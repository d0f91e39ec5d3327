/*
 * Submit button of a dialog: closes it, ignores repeats, sets isSaving, adds elapsed time and
 * starts SubmitTask on a new thread.
 */
package com.mirodor.classmate.zuoyeben.ui.answer;

import android.content.DialogInterface;

import com.mirodor.classmate.zuoyeben.common.AppUtils;

final class SubmitDialogListener implements DialogInterface.OnClickListener {
	final AnswerActivity activity;
	
	SubmitDialogListener(AnswerActivity activity) {
		this.activity = activity;
	}

	public final void onClick(DialogInterface dialog, int which) {
		// Dismissal comes before the repeat check, so the dialog closes even on an ignored click.
		dialog.dismiss();
		if (AppUtils.isRepeatedClick2s()) return;
		
		try {
			// isSaving blocks a second submit until SubmitTask resets it.
			if (activity.isSaving) return;
			activity.isSaving = true;
			
			activity.addElapsedTime();
			
			new Thread(new SubmitTask(this)).start();
			
		} catch (Exception e) {
			e.printStackTrace();
			activity.finish();
		}
	}
}
