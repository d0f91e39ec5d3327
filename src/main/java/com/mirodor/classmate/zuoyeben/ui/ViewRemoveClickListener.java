/*
 * Click handler that removes the given view from the window manager and then recycles the bitmap
 * passed with it; a recycled bitmap cannot be drawn again, so nothing may use it afterwards.
 */
package com.mirodor.classmate.zuoyeben.ui;

import android.graphics.Bitmap;
import android.view.View;
import android.view.WindowManager;

final class ViewRemoveClickListener implements View.OnClickListener {
    final BrowseActivity activity;
    final WindowManager windowManager;
    final View view;
    final Bitmap bitmap;

    ViewRemoveClickListener(BrowseActivity browseActivity, WindowManager windowManager, View view, Bitmap bitmap) {

        this.activity = browseActivity;
        this.windowManager = windowManager;
        this.view = view;
        this.bitmap = bitmap;
    }

    @Override
    public final void onClick(View view) {
        windowManager.removeView(this.view);
        bitmap.recycle();
    }
}
