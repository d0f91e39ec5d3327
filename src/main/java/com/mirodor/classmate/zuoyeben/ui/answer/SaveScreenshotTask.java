/*
 * Writes one answer bitmap as a PNG to the activity's path for the given position, then recycles
 * it, so the bitmap cannot be drawn afterwards. isNavigating stays true while the write runs.
 */
package com.mirodor.classmate.zuoyeben.ui.answer;

import android.graphics.Bitmap;
import android.util.Log;

import com.mirodor.classmate.zuoyeben.common.AppUtils;

final class SaveScreenshotTask implements Runnable {
    final AnswerActivity activity;
    final int position;
    final Bitmap bitmap;

    SaveScreenshotTask(AnswerActivity activity, int position, Bitmap bitmap) {
        this.activity = activity;
        this.position = position;
        this.bitmap = bitmap;
    }

    @Override
    public final void run() {
        activity.isNavigating = true;
        String path = activity.getAnswerImagePath(position);
        Log.d(AnswerActivity.TAG, path);
        AppUtils.saveBitmapPng(path, bitmap);

        AnswerActivity.recycleBitmap(bitmap);

        activity.isNavigating = false;
    }
}
