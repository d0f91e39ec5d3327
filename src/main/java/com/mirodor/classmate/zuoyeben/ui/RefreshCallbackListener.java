/*
 * Adapts the list widget's refresh callback to HomeActivity.refreshAssignments, so the refresh
 * gesture reloads through the same path as filter changes.
 */
package com.mirodor.classmate.zuoyeben.ui;

import com.mirodor.classmate.zuoyeben.ui.widget.OnRefreshListener;

final class RefreshCallbackListener implements OnRefreshListener {
    final HomeActivity activity;

    RefreshCallbackListener(HomeActivity a) {
        this.activity = a;
    }

    @Override
    public final void onRefresh() {
        activity.refreshAssignments();
    }
}
