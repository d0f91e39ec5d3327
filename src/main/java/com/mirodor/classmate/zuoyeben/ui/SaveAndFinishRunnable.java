/*
 * Saves the edited bitmap as a PNG at the question's path, recycles it, reloads the stored record
 * for the question, stamps its edit time and writes it back, then finishes the browse screen.
 */
package com.mirodor.classmate.zuoyeben.ui;

import android.util.Log;

import com.mirodor.classmate.zuoyeben.common.AppUtils;

final class SaveAndFinishRunnable implements Runnable {
    final BrowseActivity activity;

    SaveAndFinishRunnable(BrowseActivity BrowseActivity) {

        this.activity = BrowseActivity;
    }

    @Override
    public final void run() {
        String encryptedPathE = AppUtils.getEncryptedPathE(this.activity.question);
        Log.d(BrowseActivity.TAG, encryptedPathE);
        AppUtils.saveBitmapPng(encryptedPathE, this.activity.editBitmap);
        BrowseActivity.recycleBitmap(this.activity.editBitmap);
        // Re-reading by assignment, user and question ids replaces the in-memory question; with no
        // match the timestamp and handler message are skipped, but the screen still finishes.
        activity.question = activity.answerRepository.findUserError(activity.question.getAssignmentId(), activity.question.getUserId(), activity.question.getQuestionId());
        if (activity.question != null) {
            final String valueOf = String.valueOf(System.currentTimeMillis() / 1000L);
            activity.question.setEditTime(valueOf);
            activity.answerRepository.updateUserError(activity.question);
            this.activity.handler.sendEmptyMessage(2);
        }
        this.activity.finish();
    }
}
