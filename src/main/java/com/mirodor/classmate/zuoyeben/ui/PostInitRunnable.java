package com.mirodor.classmate.zuoyeben.ui;

final class PostInitRunnable implements Runnable {
    final NBHomeActivity activity;

    PostInitRunnable(NBHomeActivity paramNBHomeActivity) {
        this.activity = paramNBHomeActivity;
    }

    /**
     * Forwards to a single activity call when the runnable is executed.
     */
    public final void run() {
        this.activity.loadResourcesFromServer();
    }
}
