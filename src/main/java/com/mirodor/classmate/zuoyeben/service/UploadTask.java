/*
 * Runnable that downloads one FileInfo resource to its local path and reports the outcome. While
 * the session is logged in, it fetches the file, marks it loaded in the database on success, and
 * posts a message to the given Handler. In every case it then removes the resource from the shared
 * queue and, if enableNotifyOnFinish was called first, broadcasts a load-end intent carrying the
 * resource.
 */
package com.mirodor.classmate.zuoyeben.service;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.mirodor.classmate.zuoyeben.UserSession;
import com.mirodor.classmate.zuoyeben.database.DataRepository;
import com.mirodor.classmate.zuoyeben.model.FileInfo;
import com.mirodor.classmate.zuoyeben.common.AppUtils;
import com.mirodor.classmate.zuoyeben.common.MyApplication;

import java.util.List;

public final class UploadTask implements Runnable {
	
	private Context context;
	
	private DataRepository database;
	
	private Handler handler;
	
	private FileInfo resource;
	
	private boolean notifyOnFinish;

	public UploadTask(FileInfo resource, Handler handler, Context context) {
		this.context = context;
		this.handler = handler;
		this.resource = resource;
		database = new DataRepository(this.context);
		notifyOnFinish = false;
	}

	/**
	 * Must be called before run finishes, since the flag is read only after the queue removal.
	 */
	public final void enableNotifyOnFinish() {
		notifyOnFinish = true;
	}

	/**
	 * Two tasks are equal when their resources are equal, so a list of tasks can be searched for
	 * one that already covers a resource.
	 */
	@Override
	public final boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (o == null) {
			return false;
		}
		if (!(o instanceof UploadTask)) {
			return false;
		}
		UploadTask ut = (UploadTask) o;
		if (resource.equals(ut.resource)) {
			return true;
		}
		return false;
	}

	@Override
	public final void run() {
		if (!UserSession.getInstance().isLoggedOut()) {
			String resourcePath = AppUtils.getResourcePath(resource);
			// The boolean result picks the message: what 3, arg1 3, and arg2 1 on success or 2 on
			// failure. Both are tagged with the user id followed by the file URL, so user 7 and
			// URL /r/a.pdf give the tag 7/r/a.pdf.
			if (AppUtils.downloadFile(
					resource.getFileUrl(), 
					resourcePath, 
					20000, 
					20000)) {
				// Only a successful download sets isLoaded to 1 and writes the resource back to
				// the database.
				resource.setIsLoaded(1);
				database.updateResourceFile(resource);
				Message msg = new Message();
				msg.what = 3;
				msg.arg1 = 3;
				msg.arg2 = 1;
				Bundle bundle = new Bundle();
				bundle.putString("tag", resource.getUserId() + resource.getFileUrl());
				msg.setData(bundle);
				handler.sendMessage(msg);
			} else {
				Message msg = new Message();
				msg.what = 3;
				msg.arg1 = 3;
				msg.arg2 = 2;
				Bundle bundle = new Bundle();
				bundle.putString("tag", resource.getUserId() + resource.getFileUrl());
				msg.setData(bundle);
				handler.sendMessage(msg);
			}
		}
		List<FileInfo> uploadQueue = MyApplication.getUploadQueue();
		// Removal happens whether or not a download was attempted, under the list's own lock, so
		// code that adds to the queue must lock the same object.
		synchronized (uploadQueue) {
			uploadQueue.remove(resource);
		}
		if (notifyOnFinish) {
			Intent intent = new Intent();
			intent.putExtra("resourceFile", resource);
			intent.setAction("com.mirodor.classmate.zuoyeben.intent.loadend");
			context.sendBroadcast(intent);
		}
	}

}
