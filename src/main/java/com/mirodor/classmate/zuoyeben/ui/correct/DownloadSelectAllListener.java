/*
 * Toggles select-all for the download list, using the button's own label as the state.
 */
package com.mirodor.classmate.zuoyeben.ui.correct;

import android.view.View;

import com.mirodor.classmate.zuoyeben.R;

final class DownloadSelectAllListener implements
		android.view.View.OnClickListener {
	final ChooseActivity activity;

	DownloadSelectAllListener(ChooseActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		// 如果是“全选”
		if (activity.chooseAllDownloadButton.getText().equals(
				activity.getResources().getText(R.string.choose_all))) {
			// Clearing first keeps rows already picked one at a time from appearing twice.
			activity.downloadList.clear();
			activity.downloadList.addAll(activity.downloadAdapter.getItems());
			activity.downloadAdapter.selectAll();
			activity.chooseAllDownloadButton.setText(activity.getResources()
					.getText(R.string.no_choose_all));
		} else {
			activity.downloadList.clear();
			activity.downloadAdapter.clearSelection();
			activity.chooseAllDownloadButton.setText(activity.getResources()
					.getText(R.string.choose_all));
		}
	}
}
