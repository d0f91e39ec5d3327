/*
 * Cancel button of the download progress dialog: it closes the dialog and sets the manager's
 * cancel flag, which the download thread reads after each chunk it writes.
 */
package com.mirodor.classmate.zuoyeben.startup;

import android.content.DialogInterface;

final class CancelDownloadListener implements DialogInterface.OnClickListener {
	final UpdateManager manager;
	
	/**
	 * Constructor CancelDownloadListener
	 * 
	 * @param manager
	 */
	CancelDownloadListener(final UpdateManager manager) {
		this.manager = manager;
	}
	
	/* (non-Javadoc)
	 * @see android.content.DialogInterface.OnClickListener#onClick(android.content.DialogInterface, int)
	 */
	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		dialog.dismiss();
		// Once the download loop sees this flag it stops without posting message 2, so the partly
		// written file is never installed.
		manager.cancelled = true;
	}
}
