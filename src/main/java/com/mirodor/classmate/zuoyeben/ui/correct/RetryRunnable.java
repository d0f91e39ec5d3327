package com.mirodor.classmate.zuoyeben.ui.correct;

/**
 * Background task that saves the current correction (saveCurrentCorrection) on Back.
 */
final class RetryRunnable implements Runnable {
	final CorrectActivity activity;

	RetryRunnable(CorrectActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		CorrectActivity.saveCurrentCorrection(activity);
	}
}
