/*
 * Toggles select-all for the upload list, with the button label holding the state. choose_all
 * selects every adapter student and changes the label to no_choose_all; any other label clears
 * both and restores choose_all.
 */
package com.mirodor.classmate.zuoyeben.ui.correct;

import android.view.View;

import com.mirodor.classmate.zuoyeben.R;

final class SelectAllClickListener implements android.view.View.OnClickListener {
	final ChooseActivity activity;

	SelectAllClickListener(ChooseActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		// 如果是“全选”
		if (activity.uploadChooseAllButton.getText().equals(
				activity.getResources().getText(R.string.choose_all))) {
			// The list is cleared before addAll, so students already checked one by one are not
			// added twice.
			activity.uploadList.clear();
			activity.uploadList.addAll(activity.uploadAdapter.getStudents());
			activity.uploadAdapter.checkAll();
			activity.uploadChooseAllButton.setText(activity.getResources()
					.getText(R.string.no_choose_all));
		} else {
			activity.uploadList.clear();
			activity.uploadAdapter.uncheckAll();
			activity.uploadChooseAllButton.setText(activity.getResources()
					.getText(R.string.choose_all));
		}
	}
}
