/*
 * Runs on a worker thread to delete the current user's assignment records older than a cutoff,
 * then the question summaries of each deleted assignment, then the assignment folders on disk that
 * no longer match a kept record. Before and after the work it posts messages 0 and 1 to the
 * activity's handler, which show and dismiss the progress dialog, and it then finishes the
 * activity. A period of 0 keeps the last week and 1 keeps the last month; 2 also removes the whole
 * assignment directory.
 */
package com.mirodor.classmate.zuoyeben.ui.settings;

import com.mirodor.classmate.zuoyeben.UserSession;
import com.mirodor.classmate.zuoyeben.common.AppUtils;
import com.mirodor.classmate.zuoyeben.database.DataRepository;
import com.mirodor.classmate.zuoyeben.model.Homework;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

final class AssignmentClearTask implements Runnable {

	final ClearDataActivity activity;
	final int period;
	
	AssignmentClearTask(ClearDataActivity activity, int period) {
		this.activity = activity;
		this.period = period;
	}
	
	@Override
	public final void run() {
		// Sent from this worker thread; ClearDataHandler shows progress dialog 1 in response.
		activity.handler.sendEmptyMessage(0);
		long cutoffSeconds;
		long currentSeconds = System.currentTimeMillis() / 1000;
		//0:保留最近一周, 1:保留最近一个月, 其他:全部清除
		switch (period) {
		case 0:
			// 604800 s = 7 × 24 × 3600, so at now = 1,000,000 the cutoff is 395,200.
			cutoffSeconds = currentSeconds - 604800;
			break;
		case 1:
			// 2592000 s = 30 days.
			cutoffSeconds = currentSeconds - 2592000;
			break;
		default:
			// A cutoff one hour ahead of now makes every existing record older than the cutoff.
			cutoffSeconds = currentSeconds + 60 * 60;
		}
		DataRepository dr = new DataRepository(activity);
		UserSession us = UserSession.getInstance();
		// Snapshot taken before deleting, so the difference with the later list gives exactly the
		// deleted assignments.
		List<Homework> homeworkList = dr.listAssignments(us.getUserId());
		dr.deleteExpiredAssignments(us.getUserId(), cutoffSeconds);
		List<Homework> remainedHomeworkList = dr.listAssignments(us.getUserId());
		// Relies on Homework.equals; with {A,B,C} before and {C} after, {A,B} remains for summary
		// cleanup.
		homeworkList.removeAll(remainedHomeworkList);
		for(Homework homework : homeworkList) {
			dr.deleteQuestionSummaries(homework.getAssignmentId(), us.getUserId());
		}
		// Only period 2 removes the whole directory; any other value, including unexpected ones,
		// takes the per-folder pass below.
		if(this.period == 2) {
			//路径删掉
			String path = AppUtils.getDirectoryPath(us.getUserId(), 0);
			AppUtils.deleteRecursively(new File(path));
			
		} else {
			//删除没有剩余记录对应的子文件夹
			File f = new File(AppUtils.getDirectoryPath(us.getUserId(), 0));
			List<String> allFileList = new ArrayList<String>();
			String[] directoryFileName = f.list();
			// File.list() returns null when the directory does not exist, and then there is
			// nothing to delete.
			if(directoryFileName != null) {
				for(String temp : directoryFileName) {
					allFileList.add(temp);
				}
				// Removing through the iterator avoids ConcurrentModificationException; the names
				// left are folders with no remaining assignment id.
				for(Iterator<String> iter = allFileList.iterator(); iter.hasNext();) {
					boolean isEqual = false;
					String name = iter.next();
					for(Homework homework : remainedHomeworkList) {
						if(name.equals(homework.getAssignmentId())) {
							isEqual = true;
							break;
						}
					}
					if(isEqual)
						iter.remove();
				}
				for(String name : allFileList) {
					String path = AppUtils.getDirectoryPath(us.getUserId(), 0) + File.separator + name;
					AppUtils.deleteRecursively(new File(path));
				}
			}
		}
		// Dismisses the dialog before finish closes the screen.
		activity.handler.sendEmptyMessage(1);
		activity.finish();
	}
}
