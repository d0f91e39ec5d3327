/*
 * Load step that sets activity.loaded before fetching assignments from the server;
 * HomeMessageHandler clears the flag when the load ends.
 */
package com.mirodor.classmate.zuoyeben.ui;

/**
 * 刷新列表
 */
final class RefreshRunnable implements Runnable {
    final HomeActivity activity;

    RefreshRunnable(HomeActivity a) {
        this.activity = a;
    }

    @Override
    public final void run() {
        activity.loaded = true;
        HomeActivity.loadAssignmentsFromServer(activity);
    }
}
