/*
 * One-time start-up task that checks for an app update through UpdateManager, then marks the
 * application initialized so later runs skip the check.
 */
package com.mirodor.classmate.zuoyeben.ui;

import com.mirodor.classmate.zuoyeben.common.MyApplication;
import com.mirodor.classmate.zuoyeben.startup.UpdateManager;

/**
 * 初始化任务
 */
final class InitTaskRunnable implements Runnable {
    final HomeActivity activity;

    InitTaskRunnable(HomeActivity a) {
        this.activity = a;
    }

    @Override
    public final void run() {
        if (!MyApplication.isInitialized()) {
            //检查更新
            (new UpdateManager(activity)).checkUpdate();
            // Reached only after checkUpdate returns; if it throws, the flag stays unset and the
            // next run checks again.
            MyApplication.markInitialized();
        }
    }
}
