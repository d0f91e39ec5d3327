/*
 * Click handler that only dismisses the activity's upload dialog, without clearing uploadList or
 * starting a submit.
 */
package com.mirodor.classmate.zuoyeben.ui.correct;

import android.view.View;

final class DismissClickListener implements android.view.View.OnClickListener {
	final ChooseActivity activity;

	DismissClickListener(ChooseActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		activity.uploadDialog.dismiss();
	}
}
