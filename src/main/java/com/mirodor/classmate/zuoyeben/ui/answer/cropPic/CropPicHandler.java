/*
 * Handles the worker thread's messages on the main thread. It always dismisses the progress dialog
 * first. Message 0 redisplays sourceBitmap, and message 1 returns the saved file's path to the
 * caller as a RESULT_OK result and closes the crop screen.
 */
package com.mirodor.classmate.zuoyeben.ui.answer.cropPic;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.mirodor.classmate.zuoyeben.ui.answer.AnswerActivity;

final class CropPicHandler extends Handler {

    final CropPicActivity activity;

    CropPicHandler(CropPicActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message msg) {
        // dismissDialog throws IllegalArgumentException for an id that was never shown, so
        // messages must follow showDialog(1).
        activity.dismissDialog(1);

        switch (msg.what) {
            case 0:
                activity.imageView.setImageBitmap(activity.sourceBitmap);
                break;

            case 1:// 完成剪裁
                Intent intent = new Intent(activity, AnswerActivity.class);
                // The file at imagePath has already been overwritten by SaveBitmapThread, so the
                // caller reads the cropped image from this path.
                intent.putExtra("cropedPath", activity.imagePath);
                activity.setResult(Activity.RESULT_OK, intent);
                activity.finish();
                break;

            default:
                break;
        }
    }
}
