/*
 * Runs on a worker thread to delete the current user's notebook resources updated before a cutoff,
 * along with their resource files. It then prunes directory type 2, keeping only the folders named
 * after resources updated after the cutoff. Unlike the assignment tasks, the kept set comes from a
 * query on the cutoff rather than a before-and-after difference. Handler messages 0 and 1 bracket
 * the work, and the activity is finished at the end.
 */
package com.mirodor.classmate.zuoyeben.ui.settings;

import com.mirodor.classmate.zuoyeben.UserSession;
import com.mirodor.classmate.zuoyeben.common.AppUtils;
import com.mirodor.classmate.zuoyeben.database.DataRepository;
import com.mirodor.classmate.zuoyeben.model.ResourceInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

final class NotebookClearTask implements Runnable {

	final ClearDataActivity activity;
	final int period;

	NotebookClearTask(ClearDataActivity activity, int period) {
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
			// One week in seconds.
			cutoffSeconds = currentSeconds - 604800;
			break;
		case 1:
			// Thirty days in seconds.
			cutoffSeconds = currentSeconds - 2592000;
			break;
		default:
			// One hour ahead, so every resource counts as updated before the cutoff.
			cutoffSeconds = currentSeconds + 60 * 60;
		}
		DataRepository dr = new DataRepository(activity);
		UserSession us = UserSession.getInstance();
		// Notebook queries take a numeric id; Integer.parseInt throws NumberFormatException if the
		// session id is not a decimal integer.
		int userId = Integer.parseInt(us.getUserId());
		// The file rows are deleted before the resource rows.
		dr.deleteResourceFilesUpdatedBefore(userId, cutoffSeconds);
		// Read before the resource rows are deleted; these ids decide which folders survive.
		List<ResourceInfo> resourceList = dr.listResourcesUpdatedAfter(userId, cutoffSeconds);
		dr.deleteResourcesUpdatedBefore(userId, cutoffSeconds);

		// Period 2 removes the whole notebook directory without consulting resourceList.
		if(this.period == 2) {
			//路径删掉
			String path = AppUtils.getDirectoryPath(us.getUserId(), 2);
			AppUtils.deleteRecursively(new File(path));

		} else {
			//删除没有剩余记录对应的子文件夹
			File f = new File(AppUtils.getDirectoryPath(us.getUserId(), 2));
			List<String> allFileList = new ArrayList<String>();
			String[] directoryFileName = f.list();
			if(directoryFileName != null) {
				for(String temp : directoryFileName) {
					allFileList.add(temp);
				}
				for(Iterator<String> iter = allFileList.iterator(); iter.hasNext();) {
					boolean isEqual = false;
					String name = iter.next();
					for(ResourceInfo resourceInfo : resourceList) {
						// The numeric id is turned into its decimal text, so id 42 matches the
						// folder name "42".
						if(name.equals("" + resourceInfo.getResourceId())) {
							isEqual = true;
							break;
						}
					}
					if(isEqual)
						iter.remove();
				}
				for(String name : allFileList) {
					String path = AppUtils.getDirectoryPath(us.getUserId(), 2) + File.separator + name;
					AppUtils.deleteRecursively(new File(path));
				}
			}
		}
		// Dismiss the dialog, then close the screen.
		activity.handler.sendEmptyMessage(1);
		activity.finish();
	}
}
