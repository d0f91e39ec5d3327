/*
 * Runs on the thread started by ConfirmDialogListener and reaches the activity through that
 * listener. It first writes the answer JSON for the assignment and questions, then calls
 * submitAnswers and reports the result through the activity's handler.
 */
package com.mirodor.classmate.zuoyeben.ui.answer.correct;

import com.mirodor.classmate.zuoyeben.ApiException;

/**
 * 提交试卷
 *
 */
final class SubmitRunnable implements Runnable {

    final ConfirmDialogListener listener;

    SubmitRunnable(ConfirmDialogListener listener) {
        this.listener = listener;
    }

    @Override
    public final void run() {
        try {
            // The JSON is written under the questions lock, which LoadUserErrorsRunnable also
            // holds while changing layout modes. submitAnswers runs after the lock is released, so
            // handler refreshes (message 5) are not held up while it runs.
            synchronized (listener.activity.questions) {
                CorrectInfoActivity.saveAnswerJson(listener.activity.assignment, listener.activity.questions,
                        listener.activity.session.getUserId());
            }
            // Message 2 finishes the activity; 3 keeps it open for another try. ApiException sends
            // 8, and any other exception counts as a failure (3).
            if (CorrectInfoActivity.submitAnswers(listener.activity))
                listener.activity.handler.sendEmptyMessage(2);
            else
                listener.activity.handler.sendEmptyMessage(3);
        } catch (ApiException e) {
            listener.activity.handler.sendEmptyMessage(8);
        } catch (Exception e) {
            e.printStackTrace();
            listener.activity.handler.sendEmptyMessage(3);
        }
    }
}
