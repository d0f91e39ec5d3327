/*
 * Download button handler: reads the tagged Homework, hides the detail dialog and starts its
 * download through the assignment adapter under a derived tag.
 */
package com.mirodor.classmate.zuoyeben.ui;

import android.view.View;

import com.mirodor.classmate.zuoyeben.model.Homework;

/**
 * 点击下载
 */
final class TagPlayClickListener implements View.OnClickListener {
    final HomeActivity activity;

    TagPlayClickListener(HomeActivity a) {
        this.activity = a;
    }

    @Override
    public final void onClick(View view) {
        Homework item = (Homework) view.getTag();
        if (item != null) {
            // Plain concatenation with no separator; e.g. ids "12", "7" and "3" give "1273".
            String downloadTag = item.getAssignmentId() + item.getUserId() + item.getClassId();
            activity.infoDialog.hide();
            activity.assignmentAdapter.startDownload(item, downloadTag);
        }
    }
}
