/*
 * Dialog button handler that only closes the dialog; the stored activity is never read.
 */
package com.mirodor.classmate.zuoyeben.ui.answer;

import android.content.DialogInterface;

final class CancelDialogListener implements DialogInterface.OnClickListener {
	final AnswerActivity activity;
	
	CancelDialogListener(AnswerActivity activity) {
		this.activity = activity;
	}

	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
