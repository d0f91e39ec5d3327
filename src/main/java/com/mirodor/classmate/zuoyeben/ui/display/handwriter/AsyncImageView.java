/*
 * An ImageView that loads a FileInfo's image off the UI thread. loadResource starts an
 * ImageLoadTask, which tries the shared BitmapCache, then the saved file, then a thumbnail
 * download.
 */
package com.mirodor.classmate.zuoyeben.ui.display.handwriter;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.mirodor.classmate.zuoyeben.model.FileInfo;

public class AsyncImageView extends ImageView {

    private FileInfo resource;
    /**
     * Shared singleton map of soft-referenced bitmaps keyed by file id, read and filled by
     * ImageLoadTask.
     */
    BitmapCache cache = BitmapCache.getInstance();

    public AsyncImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public final void loadResource(FileInfo res) {
        resource = res;
        new ImageLoadTask(this).execute(resource);
    }

}
