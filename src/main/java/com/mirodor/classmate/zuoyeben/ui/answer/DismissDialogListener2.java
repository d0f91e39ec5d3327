/*
 * Dialog button handler that only dismisses the dialog; the activity reference is not used.
 */
package com.mirodor.classmate.zuoyeben.ui.answer;

import android.content.DialogInterface;

final class DismissDialogListener2 implements DialogInterface.OnClickListener {
	final AnswerActivity activity;
	
	DismissDialogListener2(AnswerActivity activity) {
		this.activity = activity;
	}

	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
