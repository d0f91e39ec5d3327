/*
 * Writes the final bitmap to imagePath off the main thread, recycles it, then sends message 1 so
 * CropPicHandler returns the result on the main thread.
 */
package com.mirodor.classmate.zuoyeben.ui.answer.cropPic;

import com.mirodor.classmate.zuoyeben.common.AppUtils;

final class SaveBitmapThread extends Thread {

    final CropPicActivity activity;

    SaveBitmapThread(CropPicActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void run() {
        AppUtils.saveBitmapToPath(activity.imagePath, activity.sourceBitmap);

        // sourceBitmap 不需要了
        activity.sourceBitmap.recycle();
        // The message is sent only after the write and the recycle, so the caller gets the path
        // once the file is written.
        activity.handler.sendEmptyMessage(1);
    }
}
