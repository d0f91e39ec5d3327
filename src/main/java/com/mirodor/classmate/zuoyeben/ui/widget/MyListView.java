package com.mirodor.classmate.zuoyeben.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListAdapter;

/**
 * The pull-to-refresh list of the home screens: MyListViewNew's header, with the pull turned on
 * once a refresh listener is set. Releasing the pulled header calls the listener, and
 * onRefreshComplete (or stopRefresh) hides the header again.
 */
public class MyListView extends MyListViewNew {
	private OnRefreshListener refreshListener;

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		refreshListener = listener;
		pullEnabled = true;
	}

	public void setListAdapter(ListAdapter adapter) {
		setAdapter(adapter);
	}

	public boolean isRefreshing() {
		return state == REFRESHING;
	}

	public void onRefreshComplete() {
		state = NONE;
		updateHeaderView();
	}

	public void stopRefresh() {
		onRefreshComplete();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean wasRefreshing = isRefreshing();
		boolean handled = super.onTouchEvent(event);
		// The header enters REFRESHING when a pull past its height is released.
		if (!wasRefreshing && isRefreshing() && refreshListener != null) {
			refreshListener.onRefresh();
		}
		return handled;
	}
}
