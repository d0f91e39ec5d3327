/*
 * Holds the views of one download list row so the adapter can look them up once and reuse them
 * when the row view is recycled.
 */
package com.mirodor.classmate.zuoyeben.ui.adapter;

import android.widget.ImageButton;
import android.widget.TextView;

import com.mirodor.classmate.zuoyeben.ui.widget.CircleProgress;

final class DownloadViewHolder {
	TextView titleView;
	CircleProgress progressView;
	TextView statusView;
	TextView countView;
	TextView infoView;
	// 第一个按钮
	ImageButton firstButton;
	// 第二个按钮
	ImageButton secondButton;
}
