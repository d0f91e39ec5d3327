/*
 * Shows or cancels the BrowseActivity progress dialog depending on the message code; codes other
 * than 1 and 2 are ignored.
 */
package com.mirodor.classmate.zuoyeben.ui;

import android.os.Handler;
import android.os.Message;

final class BrowseDialogHandler extends Handler{
	final BrowseActivity activity;
	BrowseDialogHandler(BrowseActivity activity){
		this.activity=activity;
	}
	@Override
	public final void handleMessage(Message msg) {
		switch(msg.what){
		case 1:
			activity.progressDialog.show();
			break;
		case 2:
			activity.progressDialog.cancel();
			break;
		}
	}
}
