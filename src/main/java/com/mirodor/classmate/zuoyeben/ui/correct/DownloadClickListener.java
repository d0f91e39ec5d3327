/*
 * Starts one DownloadTask for each selected assignment, and closes the download dialog on every
 * click.
 */
package com.mirodor.classmate.zuoyeben.ui.correct;

import android.view.View;

import com.mirodor.classmate.zuoyeben.R;
import com.mirodor.classmate.zuoyeben.model.StudentAssignment;

final class DownloadClickListener implements android.view.View.OnClickListener {
	final ChooseActivity activity;

	DownloadClickListener(ChooseActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		// ChooseHandler counts this down once per task result. An empty list, or an auto-correct
		// already in progress, starts no tasks.
		activity.pendingAutoCorrect = activity.downloadList.size();
		if (activity.pendingAutoCorrect != 0 && !activity.autoCorrecting) {
			activity.autoCorrecting = true;
			activity.showProgressDialog(activity.downloadingInfo);
			activity.progressInfoView.setText(activity.getResources()
					.getText(R.string.start_downLoad));
			activity.progressInfoView.setVisibility(View.VISIBLE);
			for (StudentAssignment download : activity.downloadList) {
				new DownloadTask(activity, download).execute();
			}
		}
		activity.downloadDialog.dismiss();
	}
}
