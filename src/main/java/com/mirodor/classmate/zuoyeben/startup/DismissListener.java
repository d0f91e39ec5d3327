/*
 * Button on the update prompt for declining the update: it only closes the dialog, so no download
 * thread is started and no manager state changes.
 */
package com.mirodor.classmate.zuoyeben.startup;

import android.content.DialogInterface;

final class DismissListener implements DialogInterface.OnClickListener {
	final UpdateManager manager;
	
	/**
	 * Constructor DismissListener
	 * 
	 * @param manager
	 */
	DismissListener(final UpdateManager manager) {
		this.manager = manager;
	}

	/* (non-Javadoc)
	 * @see android.content.DialogInterface.OnClickListener#onClick(android.content.DialogInterface, int)
	 */
	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		dialog.dismiss();
	}
}
