package com.mirodor.classmate.zuoyeben.ui.correct;

/**
 * Posted task that loads the students' papers from the server for the activity.
 */
final class ReloadRunnable implements Runnable {
	final ChooseActivity activity;

	ReloadRunnable(ChooseActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		activity.loadStudentAssignments();
	}
}
