/*
 * Runs when the user accepts the update prompt: it replaces the prompt with a progress dialog that
 * has a cancel button. It stores that dialog and its progress bar on the manager so the handler
 * can update them, then starts the download task on a new thread.
 */
package com.mirodor.classmate.zuoyeben.startup;

import android.content.DialogInterface;

import com.mirodor.classmate.zuoyeben.R;
import com.mirodor.classmate.zuoyeben.ui.widget.ProgressDialogBuilder;

final class DownloadConfirmListener implements DialogInterface.OnClickListener {
	final UpdateManager manager;
	
	/**
	 * Constructor DownloadConfirmListener
	 * 
	 * @param manager
	 */
	DownloadConfirmListener(final UpdateManager manager) {
		this.manager = manager;
	}

	/* (non-Javadoc)
	 * @see android.content.DialogInterface.OnClickListener#onClick(android.content.DialogInterface, int)
	 */
	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		dialog.dismiss();
		
		ProgressDialogBuilder progressBuilder = new ProgressDialogBuilder(manager.context);
		progressBuilder.setTitle(manager.context.getString(R.string.download_version_info));
		progressBuilder.setNegativeButton(manager.context.getString(R.string.cancel), new CancelDownloadListener(manager));
		
		manager.downloadDialog = progressBuilder.create();
		// The progress bar has to be stored before the thread starts, because the handler answers
		// the first progress message by calling setProgress on it.
		manager.progressBar = progressBuilder.getProgressBar();
		manager.downloadDialog.show();
		
		// 开始下载更新包
		manager.downloadThread = new Thread(manager.downloadTask);
		manager.downloadThread.start();
	}
}
