/*
 * Loads the bitmap for one FileInfo on a background thread, then sets it on the AsyncImageView if
 * the view still shows that file. It first tries the soft-referenced cache entry keyed by file id,
 * then decodes the file at the save path. If the bitmap is still missing and the session is
 * online, it downloads the thumbnail URL to that path, with 5000 ms for each timeout argument, and
 * decodes again.
 */
package com.mirodor.classmate.zuoyeben.ui.display.handwriter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.mirodor.classmate.zuoyeben.UserSession;
import com.mirodor.classmate.zuoyeben.common.AppUtils;
import com.mirodor.classmate.zuoyeben.model.FileInfo;

import java.lang.ref.SoftReference;

public final class ImageLoadTask extends AsyncTask<Object, Object, Object[]> {
    final AsyncImageView view;

    public ImageLoadTask(AsyncImageView image) {
        view = image;
    }

    @Override
    protected final Object[] doInBackground(Object[] params) {
        FileInfo param = (FileInfo) params[0];
        String pathname = AppUtils.getResourceSavePath(param);
        SoftReference<Bitmap> sf = view.cache.getMap().get(param.getFileId() + "");
        Bitmap bitmap = null;
        if (sf != null) {
            bitmap = sf.get();
        }
        // A missing cache entry or a soft reference the collector has cleared both fall through to
        // decoding the saved file.
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeFile(pathname);
        }
        if (bitmap == null && !UserSession.getInstance().isOffline()
                && AppUtils.downloadFile(param.getThumbFileUrl(), pathname, 5000, 5000)) {
            bitmap = BitmapFactory.decodeFile(pathname);
            if (bitmap != null) {
                // Only a bitmap obtained through a download is put in the cache; one decoded from
                // a file that already existed is not.
                sf = new SoftReference<Bitmap>(bitmap);
                view.cache.getMap().put(param.getFileId() + "", sf);
            }
        }
        // The file id string is returned so onPostExecute can compare it with the view's tag; the
        // bitmap may be null.
        return new Object[] { param.getFileId() + "", bitmap };
    }

    @Override
    protected final void onPostExecute(Object[] param) {
        // 视图可能已被复用，标签一致时才设置图片
        String tag = (String) param[0];
        // The view's tag must be set to the file id as a String. With any other tag, or a null
        // bitmap, nothing is shown.
        if (tag.equals((String) view.getTag()) && param[1] != null) {
            view.setImageBitmap((Bitmap) param[1]);
        }
    }

}
