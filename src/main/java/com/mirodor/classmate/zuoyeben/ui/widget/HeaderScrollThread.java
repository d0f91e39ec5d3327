/*
 * Runs off the UI thread after the finger lifts from a RefreshListView. It posts message 0 every 5
 * ms so RefreshHandler shrinks the header's top padding, then posts 1 to start loading when the
 * state is RELEASE, or 2 to reset otherwise.
 */
package com.mirodor.classmate.zuoyeben.ui.widget;

import android.os.Message;

final class HeaderScrollThread extends Thread
{
	final RefreshListView listView;

	HeaderScrollThread(RefreshListView listView)
	{
		super();
		this.listView = listView;
	}

	@Override
	public final void run()
	{
		// Each message 0 multiplies the padding by 0.75: for example 40, 30, 22, 16. Once the
		// padding reaches 1 or less the loop ends.
		while(listView.headerView.getPaddingTop() > 1)
		{
			Message message = listView.handler.obtainMessage();
			message.what = 0;
			listView.handler.sendMessage(message);
			try
			{
				Thread.sleep(5);
			}
			catch(InterruptedException e)
			{
				e.printStackTrace();
			}
		}
		Message message = listView.handler.obtainMessage();
		if(listView.state == RefreshListView.RELEASE)
		{
			message.what = 1;
		}
		else
		{
			message.what = 2;
		}
		listView.handler.sendMessage(message);
	}
}
