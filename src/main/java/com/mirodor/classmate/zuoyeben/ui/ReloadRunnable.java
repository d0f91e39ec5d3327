/*
 * Runnable that performs the correction home screen's assignment load on whatever thread executes
 * it.
 */
package com.mirodor.classmate.zuoyeben.ui;

final class ReloadRunnable implements Runnable {
    final CorrectHomeActivity activity;

    ReloadRunnable(CorrectHomeActivity CorrectHomeActivity) {

        this.activity = CorrectHomeActivity;
    }

    @Override
    public final void run() {
        CorrectHomeActivity.loadCorrectAssignments(this.activity);
    }
}
