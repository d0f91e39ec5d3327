/*
 * Saves one assignment to JSON and submits it on the AsyncTask background thread, reporting to the
 * activity's handler.
 */
package com.mirodor.classmate.zuoyeben.ui.correct;

import android.os.AsyncTask;

import com.mirodor.classmate.zuoyeben.model.StudentAssignment;

final class SubmitTask extends AsyncTask {
	final ChooseActivity activity;
	private StudentAssignment student;

	public SubmitTask(ChooseActivity activity, StudentAssignment student) {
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
		try {
			// Message 10 shows the submitting dialog before any work starts.
			activity.handler
					.sendEmptyMessage(10);
			activity.saveAssignmentToJson(student);
			boolean submitSuccess = activity.submitAssignment(student);
			if (submitSuccess) {
				activity.handler
						.sendEmptyMessage(8);
			} else {
				activity.handler
						.sendEmptyMessage(9);
			}

		} catch (Exception e) {
			e.printStackTrace();
			activity.handler
					.sendEmptyMessage(9);
		}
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
