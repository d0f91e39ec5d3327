/*
 * Background worker for a RefreshListView. It stores the ValueProvider's result in lastData, then
 * posts message 3 so RefreshHandler resets the header on the handler's thread.
 */
package com.mirodor.classmate.zuoyeben.ui.widget;

import android.os.Message;

final class DataLoadThread extends Thread
{
	final RefreshHandler handler;

	DataLoadThread(RefreshHandler handler)
	{
		super();
		this.handler = handler;
	}

	@Override
	public final void run()
	{
		if(handler.listView.listener != null)
		{
			handler.listView.lastData = handler.listView.listener.getValue();
		}
		Message msg = handler.listView.handler.obtainMessage();
		msg.what = 3;
		handler.listView.handler.sendMessage(msg);
	}
}
