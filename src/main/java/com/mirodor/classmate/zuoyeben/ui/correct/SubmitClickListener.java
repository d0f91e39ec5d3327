/*
 * Starts one SubmitTask for each selected assignment, and closes the upload dialog on every click.
 */
package com.mirodor.classmate.zuoyeben.ui.correct;

import android.view.View;

import com.mirodor.classmate.zuoyeben.model.StudentAssignment;

final class SubmitClickListener implements android.view.View.OnClickListener {
	final ChooseActivity activity;

	SubmitClickListener(ChooseActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		// ChooseHandler counts this down once per result. An empty list, or a submit already
		// running, starts nothing.
		activity.pendingSubmit = activity.uploadList.size();
		if (activity.pendingSubmit != 0 && !activity.submitting) {
			activity.submitting = true;
			activity.showProgressDialog(activity.submittingInfo);
			for (StudentAssignment upload : activity.uploadList) {
				new SubmitTask(activity, upload).execute();
			}
		}
		activity.uploadDialog.dismiss();
	}
}
