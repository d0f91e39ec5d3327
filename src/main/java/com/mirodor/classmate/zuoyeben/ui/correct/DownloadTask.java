/*
 * Prepares one student's assignment on the AsyncTask background thread. It reports success (3) or
 * failure (4) to ChooseHandler, which decrements pendingAutoCorrect for either result.
 */
package com.mirodor.classmate.zuoyeben.ui.correct;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;

import com.mirodor.classmate.zuoyeben.R;
import com.mirodor.classmate.zuoyeben.model.StudentAssignment;

final class DownloadTask extends AsyncTask {

	final ChooseActivity activity;
	private StudentAssignment student;

	public DownloadTask(ChooseActivity activity, StudentAssignment student) {
		this.student = student;
		this.activity = activity;
	}

	@Override
	protected final void onPreExecute() {

	}

	@Override
	protected final void onProgressUpdate(Object[] values) {

	}

	private Void processStudent() {
		// 当前学生作业下载情况
		String message = "";
		Message msg = new Message();
		// prepareAssignment does the loading, and its boolean alone chooses between the two result
		// messages.
		boolean downloadSuccess = activity.prepareAssignment(student);
		Bundle bdl = new Bundle();
		if (downloadSuccess) {
			// 下载成功后更新状态
			StudentAssignment studentAssignment = activity.dao
					.findStudentAssignment(student.getAssignmentId(),
							student.getUserId(), student.getStuId());
			if (studentAssignment.getStatusId().equals("4")) {
				studentAssignment.setStatusId("5");
				activity.dao.updateStudentAssignment(
						studentAssignment.toContentValues(),
						studentAssignment.getAssignmentId(),
						studentAssignment.getUserId(),
						studentAssignment.getClassId(),
						studentAssignment.getStuId());
			}
			// The "info" string joins the assignment name with load_done or load_failed.
			message = student.getAssignmentName()
					+ activity.getString(R.string.load_done);
			msg.what = 3;
			bdl.putString("info", message);

		} else {
			message = student.getAssignmentName()
					+ activity.getString(R.string.load_failed);
			msg.what = 4;
			bdl.putString("info", message);
		}
		msg.setData(bdl);
		// Each task sends exactly one message, so the batch counter counts down once per task.
		activity.handler.sendMessage(msg);
		return null;
	}

	@Override
	protected final Object doInBackground(Object[] param) {
		return processStudent();
	}

	@Override
	protected final void onPostExecute(Object obj) {

	}

}
