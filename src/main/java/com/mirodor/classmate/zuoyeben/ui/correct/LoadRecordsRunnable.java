package com.mirodor.classmate.zuoyeben.ui.correct;

/**
 * Posted task that calls refreshIfOnline for the activity.
 */
final class LoadRecordsRunnable implements Runnable {
	final ChooseActivity activity;

	LoadRecordsRunnable(ChooseActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		ChooseActivity.refreshIfOnline(activity);
	}

}
