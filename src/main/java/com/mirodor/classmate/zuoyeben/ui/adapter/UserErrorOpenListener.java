/*
 * Opens BrowseActivity for one wrong-question record, passing its question id and assignment id as
 * extras; clicks for which AppUtils.isRepeatedClick2s returns true do nothing.
 */
package com.mirodor.classmate.zuoyeben.ui.adapter;

import android.content.Intent;
import android.view.View;

import com.mirodor.classmate.zuoyeben.common.AppUtils;
import com.mirodor.classmate.zuoyeben.model.AssignmentRecord;
import com.mirodor.classmate.zuoyeben.ui.BrowseActivity;

final class UserErrorOpenListener implements View.OnClickListener {
    final UserErrorAdapter adapter;
    final AssignmentRecord item;

    UserErrorOpenListener(UserErrorAdapter adapter, AssignmentRecord item) {
        this.adapter = adapter;
        this.item = item;
    }

    @Override
    public final void onClick(View view) {
        if (!AppUtils.isRepeatedClick2s()) {
            Intent intent = new Intent(adapter.context, BrowseActivity.class);
            intent.putExtra("questionId", item.getQuestionId());
            intent.putExtra("assignmentId", item.getAssignmentId());
            adapter.context.startActivity(intent);
        }
    }
}
