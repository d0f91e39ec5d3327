/*
 * Starts an update check for this activity only while MyApplication is not yet marked initialized.
 * It sets the mark after the check is started, so later runs do nothing.
 */
package com.mirodor.classmate.zuoyeben.ui;

import com.mirodor.classmate.zuoyeben.common.MyApplication;
import com.mirodor.classmate.zuoyeben.startup.UpdateManager;

final class StartupCheckRunnable implements Runnable {
    final NBHomeActivity activity;

    StartupCheckRunnable(NBHomeActivity activity) {
        this.activity = activity;
    }

    public final void run() {

        if (!MyApplication.isInitialized()) {
            UpdateManager updateManager = new UpdateManager(this.activity);
            updateManager.checkUpdate();
            MyApplication.markInitialized();
        }
    }
}
