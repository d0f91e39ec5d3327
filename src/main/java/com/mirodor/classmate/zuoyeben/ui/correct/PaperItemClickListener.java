/*
 * Opens the correction screen for a tapped student. It takes the student at the tapped position,
 * chooses a starting question, and posts message 12 so that ChooseHandler copies the selection
 * into the session.
 */
package com.mirodor.classmate.zuoyeben.ui.correct;

import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import com.mirodor.classmate.zuoyeben.model.QuestionInfo;
import com.mirodor.classmate.zuoyeben.model.StudentInfo;

final class PaperItemClickListener implements AdapterView.OnItemClickListener {
	final ChooseActivity activity;

	PaperItemClickListener(ChooseActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onItemClick(AdapterView<?> adapterView, View view,
			int position, long id) {
		if(position < 0){
			return;
		}
		StudentInfo stu = activity.visibleStudents
				.get(position);
		// A student that isDownloadable rejects cannot be opened.
		if(!activity.isDownloadable(stu.getStudentId())){
			return;
		}
		// 获取学生id
		activity.updateSelectedStudentStatus();
		activity.selectedStuId = stu.getStudentId();
		activity.selectedStuIndex = position;
		// In watchMode "1" the start is the first answer from getNeedRectifyAnswers, and that list
		// also becomes cachedAnswers. Other modes start from getFirstQuestionId.
		if (activity.watchMode.equals("1")){
			activity.cachedAnswers = activity.getNeedRectifyAnswers(activity.selectedStuId);
			if(activity.cachedAnswers.size() > 0){
				activity.selectedQuesId = activity.cachedAnswers.get(0).getQuestionId();
				activity.selectedQuesIndex = activity.indexOfQuestion(activity.selectedQuesId);
			} else {
				activity.selectedQuesId = "0";
				activity.selectedQuesIndex = -1;
			}
		} else {
			activity.selectedQuesId = activity.getFirstQuestionId();
			if (!activity.selectedQuesId.equals("0")) {
				// 获取试题Index
				activity.selectedQuesIndex = activity
						.indexOfQuestion(activity.selectedQuesId);
			} else {
				activity.selectedQuesIndex = -1;
			}
		}
		// 保证有效数据
		if (activity.selectedQuesId.equals("0")) {
			return;
		}

		Message msg = new Message();
		msg.what = 12;
		activity.handler.sendMessage(msg);
	}
}
