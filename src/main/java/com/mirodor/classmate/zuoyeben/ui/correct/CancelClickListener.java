/*
 * Click handler that only dismisses the activity's download dialog, leaving downloadList and any
 * running tasks untouched.
 */
package com.mirodor.classmate.zuoyeben.ui.correct;

import android.view.View;

final class CancelClickListener implements android.view.View.OnClickListener {
	final ChooseActivity activity;

	CancelClickListener(ChooseActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		activity.downloadDialog.dismiss();
	}
}
