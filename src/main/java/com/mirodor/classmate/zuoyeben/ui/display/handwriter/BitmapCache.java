package com.mirodor.classmate.zuoyeben.ui.display.handwriter;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The page thumbnails kept in memory, keyed by the file id as a string. Soft references let the
 * system reclaim them; ImageLoadTask fills the map from its worker threads.
 */
public final class BitmapCache {
    private static final BitmapCache INSTANCE = new BitmapCache();

    private final Map<String, SoftReference<Bitmap>> map = new ConcurrentHashMap<String, SoftReference<Bitmap>>();

    private BitmapCache() {
    }

    public static BitmapCache getInstance() {
        return INSTANCE;
    }

    public final Map<String, SoftReference<Bitmap>> getMap() {
        return map;
    }
}
