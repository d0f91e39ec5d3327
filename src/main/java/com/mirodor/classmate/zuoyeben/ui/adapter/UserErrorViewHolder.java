/*
 * Plain holder for one wrong-question row's views; UserErrorAdapter.getView fills it for each
 * inflated row and stores it under a keyed view tag.
 */
package com.mirodor.classmate.zuoyeben.ui.adapter;

import android.widget.ImageButton;
import android.widget.TextView;

import com.mirodor.classmate.zuoyeben.ui.widget.CircleProgress;

final class UserErrorViewHolder {

    TextView assignmentName;
    TextView questionNum;
    TextView questionType;
    TextView createTime;
    ImageButton downloadButton;
    CircleProgress progress;
    ImageButton openButton;
}
