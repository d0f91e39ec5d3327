/*
 * Open button handler: takes the Homework from the clicked view's tag, hides the detail dialog and
 * asks the assignment adapter to open it.
 */
package com.mirodor.classmate.zuoyeben.ui;

import android.view.View;

import com.mirodor.classmate.zuoyeben.model.Homework;

/**
 * 点击打开作业
 */
final class TagActionClickListener implements View.OnClickListener {
    final HomeActivity activity;

    TagActionClickListener(HomeActivity a) {
        this.activity = a;
    }

    @Override
    public final void onClick(View v) {
        Homework item = (Homework) v.getTag();
        // A view with no tag does nothing; hide() keeps the dialog for ItemDetailClickListener's
        // next show().
        if (item != null) {
            activity.infoDialog.hide();
            activity.assignmentAdapter.openAssignment(item);
        }
    }
}
