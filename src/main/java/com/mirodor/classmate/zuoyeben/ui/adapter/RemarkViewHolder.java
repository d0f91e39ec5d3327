/*
 * Groups the five text views and two buttons of one remark row, for reuse when the row is
 * recycled.
 */
package com.mirodor.classmate.zuoyeben.ui.adapter;

import android.widget.Button;
import android.widget.TextView;

final class RemarkViewHolder {
    TextView nameView;
    TextView typeView;
    TextView remarkView;
    TextView timeView;
    TextView statusView;
    Button leftButton;
    Button rightButton;
}
