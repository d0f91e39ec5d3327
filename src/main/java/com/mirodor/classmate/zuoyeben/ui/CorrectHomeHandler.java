/*
 * Applies messages sent to the correction home screen, chosen by message code: a connection-error
 * toast, download-state changes for one assignment row, a reload of the filtered assignment list,
 * a data refresh, or a sign-out to the login screen. The error and reload cases both end the
 * list's pull-to-refresh state. Row updates find the row by the tag string in the message bundle,
 * so senders and the list rows must use the same tag.
 */
package com.mirodor.classmate.zuoyeben.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import com.mirodor.classmate.zuoyeben.R;
import com.mirodor.classmate.zuoyeben.ui.login.LoginActivity;
import com.mirodor.classmate.zuoyeben.ui.widget.CircleProgress;

final class CorrectHomeHandler extends Handler {
    final CorrectHomeActivity activity;

    CorrectHomeHandler(CorrectHomeActivity correctHomeActivity) {
        this.activity = correctHomeActivity;
    }

    @Override
    public final void handleMessage(Message message) {
        switch (message.what) {
            case 2:
                Toast.makeText(this.activity, activity.getString(R.string.connect_error), Toast.LENGTH_SHORT).show();
                this.activity.assignmentList.onRefreshComplete();
                return;
            case 5:
                Bundle data = message.getData();
                String string = data.getString("tag");
                View viewWithTag = this.activity.assignmentList.findViewWithTag(string);
                // A tag not found among the list's current views drops the update.
                if (viewWithTag == null) {
                    break;
                }
                CircleProgress progressView = (CircleProgress) viewWithTag.findViewById(R.id.cp_vila_download);
                ImageButton downloadBtn = (ImageButton) viewWithTag.findViewById(R.id.ib_vila_download);
                ImageButton openBtn = (ImageButton) viewWithTag.findViewById(R.id.btn_vila_open);
                // arg1: 0 downloading, 2 failed, 1 done, 3 restarted
                if (message.arg1 == 0) {
                    openBtn.setVisibility(View.GONE);
                    downloadBtn.setVisibility(View.GONE);
                    progressView.setVisibility(View.VISIBLE);
                    // mainProgress is read from the bundle as-is; a missing key yields 0.
                    progressView.setProgress(data.getInt("mainProgress"));
                    break;
                } else if (message.arg1 == 2) {
                    String errMsg = data.getString("info");
                    openBtn.setVisibility(View.GONE);
                    downloadBtn.setVisibility(View.VISIBLE);
                    progressView.setVisibility(View.GONE);
                    // The error text comes from the bundle's info key, and the download button is
                    // shown again so the user can retry.
                    Toast.makeText(this.activity, errMsg, Toast.LENGTH_SHORT).show();
                    break;
                } else if (message.arg1 == 1) {
                    openBtn.setVisibility(View.VISIBLE);
                    downloadBtn.setVisibility(View.GONE);
                    progressView.setVisibility(View.GONE);
                    break;
                } else if (message.arg1 == 3) {
                    openBtn.setVisibility(View.GONE);
                    downloadBtn.setVisibility(View.GONE);
                    progressView.setVisibility(View.VISIBLE);
                    // A restart shows the ring reset to 0.
                    progressView.setProgress(0);
                    break;
                } else {
                    break;
                }
            case 10:
                // Holding the assignments lock keeps the filter from reading the collection while
                // another thread holding the same lock changes it.
                synchronized (this.activity.assignments) {
                    this.activity.assignmentAdapter.setItems(CorrectHomeActivity.filterAssignments(this.activity));
                }
                this.activity.assignmentList.onRefreshComplete();
                return;
            case 12:
                this.activity.refreshData();
                return;
            case 13:
                // commit writes the empty password synchronously, so the stored value is cleared
                // before the login screen starts and this screen finishes.
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this.activity.getApplicationContext()).edit();
                editor.putString("defaultPassword", "");
                editor.commit();
                Intent intent = new Intent(this.activity, LoginActivity.class);
                this.activity.startActivity(intent);
                this.activity.finish();
                return;
        }
    }
}
