/*
 * Plain holder for one assignment row's views; its package-private fields carry no behavior and
 * are set and read directly by code in this package.
 */
package com.mirodor.classmate.zuoyeben.ui.adapter;

import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirodor.classmate.zuoyeben.ui.widget.CircleProgress;

final class AssignmentViewHolder {

    TextView title;
    TextView questionNum;
    TextView questionType;
    TextView createTime;
    TextView status;
    LinearLayout container;
    CircleProgress progress;
    ImageButton downloadButton;
    ImageButton openButton;
}
