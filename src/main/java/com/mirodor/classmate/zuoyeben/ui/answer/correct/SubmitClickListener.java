/*
 * Submit button on CorrectInfoActivity. It ignores repeat clicks within 500 ms and refuses with a
 * toast while the session is offline. It opens the confirmation dialog only when the assignment's
 * status id parses to 8 or 9; any other status shows the "submission denied" toast.
 */
package com.mirodor.classmate.zuoyeben.ui.answer.correct;

import android.view.View;
import android.widget.Toast;

import com.mirodor.classmate.zuoyeben.R;
import com.mirodor.classmate.zuoyeben.common.AppUtils;

/**
 * 提交按钮事件监听器
 *
 */
final class SubmitClickListener implements View.OnClickListener {

    final CorrectInfoActivity activity;

    SubmitClickListener(CorrectInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        if (AppUtils.isRepeatedClick500ms())
            return;
        if (activity.session.isOffline()) {
            Toast.makeText(activity, activity.getString(R.string.offline_submit), Toast.LENGTH_SHORT).show();
            return;
        }
        int status = Integer.parseInt(activity.assignment.getStatusId());
        if (status == 8 || status == 9)
            CorrectInfoActivity.showSubmitDialog(activity);
        else
            Toast.makeText(activity, activity.getString(R.string.submitted_denied), Toast.LENGTH_SHORT).show();
    }
}
