/*
 * On a question tap, selects the first downloadable student and the tapped question, then posts
 * message 13 so that ChooseHandler opens the correction screen.
 */
package com.mirodor.classmate.zuoyeben.ui.correct;

import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import com.mirodor.classmate.zuoyeben.model.Question;

final class ClassItemClickListener implements AdapterView.OnItemClickListener {
	final ChooseActivity activity;

	ClassItemClickListener(ChooseActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		activity.selectedStuId = activity.getFirstDownloadableStudentId();
		// "0" means no student is downloadable. The index becomes -1 and nothing opens, while
		// selectedStuId stays "0".
		if (activity.selectedStuId.equals("0")) {
			activity.selectedStuIndex = -1;
			return;
		} else {
			activity.selectedStuIndex = activity.indexOfStudent(activity.selectedStuId);
		}
		// position indexes activity.questions directly, so the grid must show that list in the
		// same order.
		Question ques = activity.questions.get(position);
		activity.updateSelectedStudentStatus();
		activity.selectedQuesId = ques.getQuestionId();
		activity.selectedQuesIndex = position;
		Message msg = new Message();
		msg.what = 13;
		activity.handler.sendMessage(msg);
	}
}
