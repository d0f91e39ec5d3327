package com.mirodor.classmate.zuoyeben.ui.widget;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.mirodor.classmate.zuoyeben.R;

import java.util.Date;

/**
 * Runs on the thread that created it and carries out the header steps RefreshListView's worker
 * threads request, chosen by msg.what. Message 0 shrinks the header's top padding to three
 * quarters. Message 1 shows the loading label and progress, sets REFRESHING and starts a
 * DataLoadThread. Message 2 restores the pull-down look and sets NONE. Message 3 does the same
 * after a load and also stamps the current time as the last update.
 */
final class RefreshHandler extends Handler
{
	final RefreshListView listView;

	RefreshHandler(RefreshListView listView)
	{
		super();
		this.listView = listView;
	}

	@Override
	public final void handleMessage(Message msg)
	{
		switch(msg.what)
		{
		case 0:
			// The int cast rounds down, so any padding above 1 strictly drops (2 becomes 1), which
			// lets HeaderScrollThread's loop end.
			listView.headerView.setPadding(listView.headerView.getPaddingLeft(), (int) (listView.headerView.getPaddingTop() * 0.75f), listView.headerView.getPaddingRight(), listView.headerView.getPaddingBottom());
			break;
		case 1:
			listView.headerText.setText("正在加载...");
			listView.headerProgress.setVisibility(View.VISIBLE);
			listView.arrowDown.setVisibility(View.GONE);
			listView.arrowUp.setVisibility(View.GONE);
			listView.state = RefreshListView.REFRESHING;
			// Loading runs off this thread; it reports back with message 3.
			new DataLoadThread(this).start();
			break;
		case 2:
			listView.headerText.setText("下拉刷新");
			listView.headerProgress.setVisibility(View.INVISIBLE);
			listView.arrowDown.setVisibility(View.VISIBLE);
			listView.arrowUp.setVisibility(View.GONE);
			listView.headerView.setPadding(listView.headerView.getPaddingLeft(), 0, listView.headerView.getPaddingRight(), listView.headerView.getPaddingBottom());
			listView.state = RefreshListView.NONE;
			// Position 1 is the first row after the header, so the header scrolls out of view.
			listView.setSelection(1);
			break;
		case 3:
			listView.headerText.setText("下拉刷新");
			listView.headerProgress.setVisibility(View.INVISIBLE);
			listView.arrowDown.setVisibility(View.VISIBLE);
			listView.arrowUp.setVisibility(View.GONE);
			listView.lastUpdateText.setText(listView.getContext().getString(R.string.app_list_header_refresh_last_update, listView.dateFormat.format(new Date())));
			listView.headerView.setPadding(listView.headerView.getPaddingLeft(), 0, listView.headerView.getPaddingRight(), listView.headerView.getPaddingBottom());
			listView.state = RefreshListView.NONE;
			listView.setSelection(1);
			if(listView.listener != null)
			{
			}
			break;
		}
	}

}
