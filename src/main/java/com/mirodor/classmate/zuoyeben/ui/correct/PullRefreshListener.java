/*
 * On a pull, starts refreshData unless isRefreshing is already set; ChooseHandler clears that flag
 * on message 1.
 */
package com.mirodor.classmate.zuoyeben.ui.correct;

final class PullRefreshListener implements com.handmark.pulltorefresh.library.b {
	final ChooseActivity activity;

	PullRefreshListener(ChooseActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void a() {
		if(!activity.isRefreshing){
			activity.isRefreshing = true;
			activity.refreshData();
		}else {
			activity.pullToRefreshGrid.e();
		}
		
	}
}
