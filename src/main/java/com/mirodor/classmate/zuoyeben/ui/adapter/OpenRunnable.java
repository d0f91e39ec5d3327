package com.mirodor.classmate.zuoyeben.ui.adapter;

import com.mirodor.classmate.zuoyeben.model.HomeworkDetail;

/**
 * Calls host.openAnnotator for the stored record on whatever thread starts it, which is not the UI
 * thread.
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
        listener.host.openAnnotator(item);
    }
}
