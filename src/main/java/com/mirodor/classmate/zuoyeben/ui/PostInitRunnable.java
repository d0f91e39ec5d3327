/*
 * Runnable that makes the activity load resources from the server, on whichever thread runs it.
 */
package com.mirodor.classmate.zuoyeben.ui;

final class PostInitRunnable implements Runnable {
    final NBHomeActivity activity;

    PostInitRunnable(NBHomeActivity activity) {
        this.activity = activity;
    }

    public final void run() {
        this.activity.loadResourcesFromServer();
    }
}
