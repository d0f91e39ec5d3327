/*
 * Caches the thumbnail, checkbox and status label of one grid cell so a recycled cell skips
 * findViewById.
 */
package com.mirodor.classmate.zuoyeben.ui.adapter;

import android.widget.CheckBox;
import android.widget.TextView;

import com.mirodor.classmate.zuoyeben.ui.display.handwriter.AsyncImageView;

final class PageGridHolder {
    AsyncImageView imageView;
    CheckBox checkBox;
    TextView statusView;
    
    PageGridHolder() {}
}
