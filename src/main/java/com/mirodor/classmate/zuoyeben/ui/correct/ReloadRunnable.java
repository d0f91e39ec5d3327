package com.mirodor.classmate.zuoyeben.ui.correct;

/**
 * Posted task that calls refreshData for the activity.
 */
final class ReloadRunnable implements Runnable {
	final ChooseActivity activity;

	ReloadRunnable(ChooseActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		ChooseActivity.refreshData(activity);
	}
}
