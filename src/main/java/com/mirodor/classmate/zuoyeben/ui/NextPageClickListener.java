package com.mirodor.classmate.zuoyeben.ui;

import android.view.View;

final class NextPageClickListener implements View.OnClickListener {
    final BrowseActivity activity;

    NextPageClickListener(BrowseActivity BrowseActivity) {

        this.activity = BrowseActivity;
    }

    @Override
    public final void onClick(View view) {
        // The index stops at the trimmed objective answer's length (one letter per sub-question) minus one. Clicks on the last
        // sub-question do nothing.
        if (this.activity.subIndex == activity.question.getObjAnswer().trim().length() - 1) {
            return;
        }
        activity.subIndex++;
        BrowseActivity.refreshAnswerView(activity, activity.operationModeButton.isSelected());
    }
}
