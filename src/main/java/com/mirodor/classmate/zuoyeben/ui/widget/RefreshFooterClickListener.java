package com.mirodor.classmate.zuoyeben.ui.widget;

import android.content.Context;
import android.view.View;

import com.mirodor.classmate.zuoyeben.R;

/**
 * Handles clicks on a RefreshListView footer. Only when the footer shows the "more" string
 * resource does it switch the text to the loading string and show the footer progress bar. A
 * footer already showing loading ignores further clicks.
 */
final class RefreshFooterClickListener implements View.OnClickListener
{
	final RefreshListView listView;
	
	final Context context;

	RefreshFooterClickListener(RefreshListView listView, Context context)
	{
		super();
		this.listView = listView;
		this.context = context;
	}

	public void onClick(View v)
	{
		if (context.getString(R.string.app_list_footer_more).equals(listView.footerText.getText()))
		{
			listView.footerText.setText(R.string.app_list_footer_loading);
			listView.footerProgress.setVisibility(View.VISIBLE);
			if (listView.listener != null)
			{
			}
		}
	}
}
