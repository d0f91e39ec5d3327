package com.mirodor.classmate.zuoyeben.ui.correct;

/**
 * Posted task that reruns refreshAnswers for the activity.
 */
final class RetryRunnable implements Runnable {
	final CorrectActivity activity;

	RetryRunnable(CorrectActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		CorrectActivity.refreshAnswers(activity);
	}
}
