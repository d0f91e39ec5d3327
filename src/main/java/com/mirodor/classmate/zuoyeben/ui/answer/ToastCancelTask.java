/*
 * A timer task that cancels its toast and then the timer that ran it, so every later task
 * scheduled on that timer is discarded.
 */
package com.mirodor.classmate.zuoyeben.ui.answer;

import android.widget.Toast;

import java.util.Timer;
import java.util.TimerTask;

final class ToastCancelTask extends TimerTask {
    final AnswerActivity activity;
    final Toast toast;
    final Timer timer;

    ToastCancelTask(AnswerActivity activity, Toast toast, Timer timer) {
        super();
        this.activity = activity;
        this.toast = toast;
        this.timer = timer;
    }

    @Override
    public final void run() {
        toast.cancel();
        timer.cancel();
    }
}
