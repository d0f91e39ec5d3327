/*
 * Submits the exam: waits out any navigation, optionally adds elapsed time, saves the answer JSON,
 * then reports the outcome to the handler. Each path that does not send 3 first stores status "3"
 * on the assignment through answerStore.
 */
package com.mirodor.classmate.zuoyeben.ui.answer;

import com.mirodor.classmate.zuoyeben.ApiException;

final class ExamSubmitTask implements Runnable {
	final AnswerActivity activity;
	
	ExamSubmitTask(AnswerActivity activity) {
		this.activity = activity;
	}

	public final void run() {
		try {
			// wait while navigation is in progress
			while (activity.isNavigating) {
				Thread.sleep(1000);
			}
			if (activity.mode == 0) {
				activity.addElapsedTime();
			}
			activity.saveAnswerJson();
			// Message 3 is sent only when every question is answered; otherwise message 4 is sent
			// after the status update.
			if (activity.isAllAnswered()) {
				activity.handler.sendEmptyMessage(3);
			} else {
				activity.assignment.setStatusId("3");
				activity.answerStore.updateAssignment(activity.assignment.toContentValues(), activity.assignmentId, activity.userId, activity.classId);
				activity.handler.sendEmptyMessage(4);
			}
		} catch (ApiException e) {
			// ApiException reports message 8. Any other exception reports message 4, the same as
			// the incomplete case.
			activity.assignment.setStatusId("3");
			activity.answerStore.updateAssignment(activity.assignment.toContentValues(), activity.assignmentId, activity.userId, activity.classId);
			activity.handler.sendEmptyMessage(8);
		} catch (Exception e) {
			e.printStackTrace();
			activity.assignment.setStatusId("3");
			activity.answerStore.updateAssignment(activity.assignment.toContentValues(), activity.assignmentId, activity.userId, activity.classId);	
			activity.handler.sendEmptyMessage(4);
		}
	}
}
