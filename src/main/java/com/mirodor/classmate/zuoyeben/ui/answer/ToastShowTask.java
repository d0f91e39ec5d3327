/*
 * A timer task that calls show on its toast each time it runs, on the timer's own thread rather
 * than the main thread.
 */
package com.mirodor.classmate.zuoyeben.ui.answer;

import android.widget.Toast;

import java.util.TimerTask;

final class ToastShowTask extends TimerTask {
    final AnswerActivity activity;
    final Toast toast;

    ToastShowTask(AnswerActivity activity, Toast toast) {
        super();
        this.activity = activity;
        this.toast = toast;
    }

    @Override
    public final void run() {
        toast.show();
    }
}
