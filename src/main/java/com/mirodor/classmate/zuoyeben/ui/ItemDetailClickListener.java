/*
 * Fills and shows the assignment detail dialog when a list row is tapped. The Homework comes from
 * the row's tag under key R.id.tv_vila_name, and its name, time limit, start and finish times are
 * written to HomeActivity's detail views, with "0" meaning not set. HomeActivity.computeStatus
 * then decides which action button appears, and that button gets the Homework as its tag for
 * whichever click listener reads it.
 */
package com.mirodor.classmate.zuoyeben.ui;

import android.view.View;
import android.widget.AdapterView;

import com.mirodor.classmate.zuoyeben.R;
import com.mirodor.classmate.zuoyeben.common.AppUtils;
import com.mirodor.classmate.zuoyeben.model.Homework;

import java.util.Locale;

/**
 * 点击作业单查看详情
 */
final class ItemDetailClickListener implements AdapterView.OnItemClickListener {
    final HomeActivity activity;

    ItemDetailClickListener(HomeActivity a) {
        this.activity = a;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Homework item = (Homework) view.getTag(R.id.tv_vila_name);
        activity.nameView.setText(item.getAssignmentName());
        if (!item.getLimitTime().equals("0")) {
            // The unit follows the device language: " min" when it is English, the Chinese unit
            // otherwise; e.g. a limit of "45" shows "45 min".
            activity.limitTimeView.setText(Locale.ENGLISH.getLanguage().equals(activity.getResources().getConfiguration().locale.getLanguage()) ? item.getLimitTime() + " min" : item.getLimitTime() + "分钟");
        } else {
            activity.limitTimeView.setText(activity.getString(R.string.not_set));
        }
        String startTimeStr = item.getStartTime();
        if (!startTimeStr.equals("0")) {
            // Times arrive in seconds; appending "000" yields a millisecond string for
            // formatTimestamp, e.g. "1500" becomes "1500000".
            activity.startTimeView.setText(AppUtils.formatTimestamp(startTimeStr + "000"));
        } else {
            activity.startTimeView.setText(activity.getString(R.string.not_set));
        }
        String finishTimeStr = item.getFinishTime();
        if (!finishTimeStr.equals("0")) {
            activity.finishTimeView.setText(AppUtils.formatTimestamp(finishTimeStr + "000"));
        } else {
            activity.finishTimeView.setText(R.string.not_set);
        }
        int status = activity.computeStatus(item);
        // Status 0 offers download, 1 offers open and 2 hides both; any other value leaves the
        // buttons as the previously shown item set them.
        if (status == 0) {
            activity.downloadView.setVisibility(View.VISIBLE);
            activity.openView.setVisibility(View.GONE);
            activity.downloadView.setTag(item);
        } else if (status == 1) {
            activity.downloadView.setVisibility(View.GONE);
            activity.openView.setVisibility(View.VISIBLE);
            activity.openView.setTag(item);
        } else if (status == 2) {
            activity.downloadView.setVisibility(View.GONE);
            activity.openView.setVisibility(View.GONE);
        }
        activity.infoDialog.show();
    }
}
