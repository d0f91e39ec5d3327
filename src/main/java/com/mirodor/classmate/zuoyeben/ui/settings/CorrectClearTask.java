/*
 * Runs on a worker thread to delete the current user's assignment-detail records older than a
 * cutoff. For each removed assignment it also deletes its questions, question infos, assignment
 * infos and student-assignment rows. It then deletes the folders in directory type 3 whose names
 * match no remaining assignment id, or the whole directory for period 2. Progress is reported
 * through handler messages 0 and 1 before the activity is finished.
 */
package com.mirodor.classmate.zuoyeben.ui.settings;

import com.mirodor.classmate.zuoyeben.UserSession;
import com.mirodor.classmate.zuoyeben.common.AppUtils;
import com.mirodor.classmate.zuoyeben.database.DataRepository;
import com.mirodor.classmate.zuoyeben.model.HomeworkDetail;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

final class CorrectClearTask implements Runnable {

	final ClearDataActivity activity;
	final int period;

	CorrectClearTask(ClearDataActivity activity, int period) {
		this.activity = activity;
		this.period = period;
	}

	@Override
	public final void run() {
		activity.handler.sendEmptyMessage(0);
		long cutoffSeconds;
		long currentSeconds = System.currentTimeMillis() / 1000;
		//0:保留最近一周, 1:保留最近一个月, 其他:全部清除
		switch (period) {
		case 0:
			// One week: 7 × 86400 = 604800 s.
			cutoffSeconds = currentSeconds - 604800;
			break;
		case 1:
			// Thirty days: 30 × 86400 = 2592000 s.
			cutoffSeconds = currentSeconds - 2592000;
			break;
		default:
			// An hour past now, so every existing record counts as older and is deleted.
			cutoffSeconds = currentSeconds + 60 * 60;
		}
		DataRepository dr = new DataRepository(activity);
		UserSession us = UserSession.getInstance();
		// Listing before and after the delete lets removeAll isolate the deleted details through
		// HomeworkDetail.equals.
		List<HomeworkDetail> homeworkDetailList = dr.listAssignmentDetailsByUser(us.getUserId());
		dr.deleteAssignmentDetailsBefore(us.getUserId(), cutoffSeconds);
		List<HomeworkDetail> remainedHomeworkList = dr.listAssignmentDetailsByUser(us.getUserId());
		homeworkDetailList.removeAll(remainedHomeworkList);
		// These related rows are keyed by assignment id, so they are removed only for the details
		// that were just deleted.
		for(HomeworkDetail homeworkDetail : homeworkDetailList) {
			dr.deleteQuestions(homeworkDetail.getAssignmentId(), us.getUserId());
			dr.deleteQuestionInfosOfAssignment(homeworkDetail.getAssignmentId());
			dr.deleteAssignmentInfosOfAssignment(homeworkDetail.getAssignmentId());
			dr.deleteStudentAssignments(homeworkDetail.getAssignmentId(), us.getUserId());
		}
		// Only period 2 deletes the whole directory; other periods keep folders whose names equal
		// a surviving assignment id.
		if(this.period == 2) {
			String path = AppUtils.getDirectoryPath(us.getUserId(), 3);
			AppUtils.deleteRecursively(new File(path));

		} else {
			//删除没有剩余记录对应的子文件夹
			File f = new File(AppUtils.getDirectoryPath(us.getUserId(), 3));
			List<String> allFileList = new ArrayList<String>();
			String[] directoryFileName = f.list();
			// Null when the directory is missing, so there are no folders to check.
			if(directoryFileName != null) {
				for(String temp : directoryFileName) {
					allFileList.add(temp);
				}
				// After this pass only orphan folder names remain in allFileList.
				for(Iterator<String> iter = allFileList.iterator(); iter.hasNext();) {
					boolean isEqual = false;
					String name = iter.next();
					for(HomeworkDetail assignmentDetail : remainedHomeworkList) {
						if(name.equals(assignmentDetail.getAssignmentId())) {
							isEqual = true;
							break;
						}
					}
					if(isEqual)
						iter.remove();
				}
				for(String name : allFileList) {
					String path = AppUtils.getDirectoryPath(us.getUserId(), 3) + File.separator + name;
					AppUtils.deleteRecursively(new File(path));
				}
			}
		}
		// Dismiss the progress dialog, then close the screen.
		activity.handler.sendEmptyMessage(1);
		activity.finish();
	}
}
