/*
 * Runs on a worker thread to delete the current user's error-collection records older than a
 * cutoff and then prune directory type 1. Unlike the other tasks, it reads the remaining records
 * after deleting and matches folder names against their question ids instead of assignment ids.
 * The whole directory goes only when period is 2 and no records survive. Handler messages 0 and 1
 * bracket the work before the activity finishes.
 */
package com.mirodor.classmate.zuoyeben.ui.settings;

import com.mirodor.classmate.zuoyeben.UserSession;
import com.mirodor.classmate.zuoyeben.common.AppUtils;
import com.mirodor.classmate.zuoyeben.database.DataRepository;
import com.mirodor.classmate.zuoyeben.model.AssignmentRecord;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

final class ErrorCollectionClearTask implements Runnable {

	final ClearDataActivity activity;
	final int period;

	ErrorCollectionClearTask(ClearDataActivity activity, int period) {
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
			// 604800 s is one week.
			cutoffSeconds = currentSeconds - 604800;
			break;
		case 1:
			// 2592000 s is thirty days.
			cutoffSeconds = currentSeconds - 2592000;
			break;
		default:
			// One hour after now, so all records fall before the cutoff.
			cutoffSeconds = currentSeconds + 60 * 60;
		}
		DataRepository dr = new DataRepository(activity);
		UserSession us = UserSession.getInstance();
		dr.deleteUserErrorsBefore(us.getUserId(), cutoffSeconds);
		// Read after the delete, so this holds only the surviving records.
		List<AssignmentRecord> assignmentRecordList = dr.listUserErrors(us.getUserId());
		//清除全部且没有剩余记录时，删除整个目录
		if(period == 2 && (assignmentRecordList == null || assignmentRecordList.isEmpty()))
		{
			//路径删掉
			String path = AppUtils.getDirectoryPath(us.getUserId(), 1);
			AppUtils.deleteRecursively(new File(path));
		} else {
			//删除没有剩余记录对应的子文件夹
			File f = new File(AppUtils.getDirectoryPath(us.getUserId(), 1));
			List<String> allFileList = new ArrayList<String>();
			String[] directoryFileName = f.list();
			if(directoryFileName != null) {
				for(String temp : directoryFileName) {
					allFileList.add(temp);
				}
				for(Iterator<String> iter = allFileList.iterator(); iter.hasNext();) {
					boolean isEqual = false;
					String name = iter.next();
					// A folder is kept when its name equals a surviving record's question id.
					for(AssignmentRecord assignmentRecord : assignmentRecordList) {
						if(name.equals(assignmentRecord.getQuestionId())) {
							isEqual = true;
							break;
						}
					}
					if(isEqual)
						iter.remove();
				}
				// Deletes each folder name that matched no surviving question id.
				for(String name : allFileList) {
					String path = AppUtils.getDirectoryPath(us.getUserId(), 1) + File.separator + name;
					AppUtils.deleteRecursively(new File(path));
				}
			}
		}
		// Dismiss the dialog, then close the screen.
		activity.handler.sendEmptyMessage(1);
		activity.finish();
	}
}
