package com.mirodor.classmate.zuoyeben.ui.correct;

/**
 * Posted task that auto-corrects the objective answers for the activity.
 */
final class LoadRecordsRunnable implements Runnable {
	final ChooseActivity activity;

	LoadRecordsRunnable(ChooseActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		activity.autoCorrectObjectiveAnswers();
	}

}
