/*
 * Relays progress from the clear tasks to the UI thread: 0 shows dialog 1 on ClearDataActivity, 1
 * dismisses it, and other codes are ignored.
 */
package com.mirodor.classmate.zuoyeben.ui.settings;

import android.os.Handler;
import android.os.Message;

final class ClearDataHandler extends Handler {

	final ClearDataActivity activity;
	
	ClearDataHandler(ClearDataActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void handleMessage(Message msg) {
		switch(msg.what) {
		case 0:
			activity.showDialog(1);
			break;
		case 1:
			activity.dismissDialog(1);
			break;
		default:
		}
	}
}
