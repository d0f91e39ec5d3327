/*
 * Caches one resource row's name, type and date views, its download button, progress circle and
 * loaded icon, which getView shows or hides according to download state.
 */
package com.mirodor.classmate.zuoyeben.ui.adapter;

import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirodor.classmate.zuoyeben.ui.widget.CircleProgress;

final class ResourceViewHolder {
    TextView nameView;
    TextView typeView;
    TextView timeView;
    ImageButton downloadButton;
    CircleProgress progressView;
    ImageView loadedIcon;
}
