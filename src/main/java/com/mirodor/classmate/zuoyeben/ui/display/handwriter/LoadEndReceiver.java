/*
 * Handles the download-finished broadcast for ShowPageActivity. When the intent's resourceFile
 * equals the page on screen, it reloads the row from the repository. If the row is marked loaded,
 * it decodes the file at the resource path, replaces the old bitmap and rebuilds the matrix with
 * the same fit-and-centre steps as onCreate. Otherwise it shows a failure toast.
 */
package com.mirodor.classmate.zuoyeben.ui.display.handwriter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.widget.Toast;

import com.mirodor.classmate.zuoyeben.common.AppUtils;
import com.mirodor.classmate.zuoyeben.common.MyApplication;
import com.mirodor.classmate.zuoyeben.model.FileInfo;

final class LoadEndReceiver extends BroadcastReceiver {

    final ShowPageActivity activity;

    LoadEndReceiver(ShowPageActivity sha) {
        activity = sha;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        FileInfo file = (FileInfo) intent.getSerializableExtra("resourceFile");
        // Broadcasts for other pages are ignored; the match uses FileInfo.equals.
        if (activity.resourceFile.equals(file)) {
            FileInfo newFile = activity.repository.findResourceFile(file.getUserId(), file.getFileId());
            if (newFile.getIsLoaded() == 1) {
                String filePath = AppUtils.getResourcePath(activity.resourceFile);
                Bitmap decoded = BitmapFactory.decodeFile(filePath);
                // If decoding fails, the current bitmap, path and matrix are left unchanged.
                if (decoded == null) {
                    return;
                }
                activity.filePath = filePath;
                // The old bitmap is recycled only after the new one has decoded, and is replaced
                // in the view on the next lines.
                if (activity.bitmap != null && !activity.bitmap.isRecycled()) {
                    activity.bitmap.recycle();
                }
                activity.bitmap = decoded;
                activity.imageView.setImageBitmap(activity.bitmap);
                // A fresh matrix discards any zoom or pan applied earlier.
                activity.matrix = new Matrix();
                int screenWidth = MyApplication.screenWidth;
                int screenHeight = MyApplication.screenHeight;
                int bitmap_w = activity.bitmap.getWidth();
                int bitmap_h = activity.bitmap.getHeight();
                float sx = 1;
                if (bitmap_w > screenWidth || bitmap_h > screenHeight) {
                    // Scaling by the inverse of the larger overflow ratio makes both sides fit. A
                    // 2000x1000 bitmap on a 1000x1600 screen gives ratios 2 and 0.625, so sx =
                    // 0.5.
                    sx = 1 / Math.max(bitmap_w / (screenWidth * 1.0f), bitmap_h / (screenHeight * 1.0f));
                    activity.matrix.postScale(sx, sx);
                }

                // With sx 0.5 the bitmap above becomes 1000x500, giving 0 left padding and (1600 -
                // 500) / 2 = 550 top. Smaller bitmaps keep sx 1 and are only centred.
                float paddingLeft = (screenWidth - (int) (bitmap_w * sx)) / 2.0f;
                float paddingTop = (screenHeight - (int) (bitmap_h * sx)) / 2.0f;
                activity.matrix.postTranslate(paddingLeft, paddingTop);
                activity.imageView.setImageMatrix(activity.matrix);
                activity.imageView.invalidate();
            } else {
                Toast.makeText(activity, "下载失败", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
