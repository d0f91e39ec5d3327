/*
 * Shared state for the update flow: the check and download threads write these fields and post
 * message codes to the handler, which updates the dialogs on the UI thread.
 */
package com.mirodor.classmate.zuoyeben.startup;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.widget.ProgressBar;

import com.mirodor.classmate.zuoyeben.common.AppPaths;

/**
 * 检查APP是否有更新版本, 并提示用户下载和安装更新版本.
 * 
 * @see UpdateInfo
 */
public final class UpdateManager {

	Context context;
	Dialog promptDialog;
	Dialog downloadDialog;
	int progress;
	ProgressBar progressBar;
	/**
	 * Volatile because the cancel button sets it on the UI thread while the download thread polls
	 * it.
	 */
	volatile boolean cancelled = false;

	String updateXmlUrl;
	UpdateInfo updateInfo = null;
	String apkUrl;
	String downloadDir;
	String apkPath;

	boolean showToast = false;

	/** Handle Message: progress, download finished, update prompt, latest version, network error */
	Handler handler = new UpdateHandler(this);

	/** Download task */
	Runnable downloadTask = new DownloadTask(this);
	Thread downloadThread;

	/**
	 * Constructor UpdateManager
	 * 
	 * @param context
	 */
	public UpdateManager(final Context context) {
		// The handler field has already been created on this thread's Looper. Construct the
		// manager on a thread that has one, normally the main thread.
		this.context = context;

		this.updateXmlUrl = "http://www.app-update.example:8888/android-update/ZuoYeBen/update.xml";
		this.apkUrl = "http://www.app-update.example:8888/android-update/ZuoYeBen/ZuoYeBen.apk";
		this.downloadDir = AppPaths.updateDir;
		this.apkPath = AppPaths.updateApkFile;
	}

	/**
	 * 在后台线程检查是否有新版本
	 */
	public final void checkUpdate() {
		// Each call starts a new thread and check task; the result arrives later through the
		// handler.
		new Thread(new UpdateCheckTask(this)).start();
	};
}
