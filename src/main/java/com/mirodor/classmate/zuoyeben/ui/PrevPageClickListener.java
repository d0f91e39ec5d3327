/*
 * Moves the browse screen one sub-question back and redraws its answer view in the current
 * operation mode; at index 0 the click is ignored.
 */
package com.mirodor.classmate.zuoyeben.ui;

import android.view.View;

final class PrevPageClickListener implements View.OnClickListener {
    final BrowseActivity activity;

    PrevPageClickListener(BrowseActivity BrowseActivity) {

        this.activity = BrowseActivity;
    }

    @Override
    public final void onClick(View view) {
        if (activity.subIndex == 0) {
            return;
        }
        activity.subIndex--;
        BrowseActivity.refreshAnswerView(activity, activity.operationModeButton.isSelected());
    }
}
