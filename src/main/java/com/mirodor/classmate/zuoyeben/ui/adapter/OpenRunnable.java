package com.mirodor.classmate.zuoyeben.ui.adapter;

import com.mirodor.classmate.zuoyeben.model.HomeworkDetail;

/**
 * Asks the server for the user's own status on the stored record (requestAssignmentStatus), on
 * whatever thread starts it, which is not the UI thread.
 */
final class OpenRunnable implements Runnable {
    final OpenClickListener listener;
    final HomeworkDetail item;
    
    OpenRunnable(OpenClickListener listener, HomeworkDetail item) {
        this.listener = listener;
        this.item = item;
    }

    @Override
    public final void run() {
        AssignmentDownloadAdapter.requestAssignmentStatus(listener.host, item);
    }
}
