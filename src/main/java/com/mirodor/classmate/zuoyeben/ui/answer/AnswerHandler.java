/*
 * Turns numbered messages into screen actions for the answer activity, running on the looper of
 * the thread that builds the handler. The messages cover countdown ticks, progress dialogs around
 * submit and save, submit results, time-over and logout. Codes 3, 4 and 8 finish the activity, and
 * code 5 and an expired countdown both call onTimeOver. Unknown codes do nothing.
 */
package com.mirodor.classmate.zuoyeben.ui.answer;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.mirodor.classmate.zuoyeben.R;
import com.mirodor.classmate.zuoyeben.common.AppUtils;

final class AnswerHandler extends Handler {
    final AnswerActivity activity;

    AnswerHandler(AnswerActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                // A negative remaining time is checked against the displayed label first; if the
                // label still shows time left, the tick is ignored.
                if (activity.answerTime < 0) {
                    Log.e(AnswerActivity.TAG, "answerTime < 0");
                    String originTime = activity.remainTimeText.getText().toString();
                    if (!TextUtils.isEmpty(originTime)) {
                        // The label is split on colons, and only the second and third fields are
                        // used, as minutes and seconds. For example, "00:01:05" gives 65 seconds,
                        // so the method returns without ending. An empty label, or one that reads
                        // zero, falls through to time over.
                        int minute = Integer.parseInt(originTime.split(":")[1]);
                        int second = Integer.parseInt(originTime.split(":")[2]);
                        long totalSecond = minute * 60 + second;
                        if (totalSecond > 0) {
                            return;
                        }
                    }
                    Toast.makeText(activity, activity.getString(R.string.time_over), Toast.LENGTH_SHORT).show();
                    activity.onTimeOver();
                } else {
                    final String time = AnswerActivity.formatTime(activity.answerTime);
                    activity.remainTimeText.setText(time);
                }
                break;
            case 2:
                // Codes 2 and 6 show a progress dialog that code 3, 4 or 7 later dismisses.
                activity.showProgressDialog(activity.getString(R.string.submitting_info));
                break;
            case 3:
                activity.dismissProgressDialog();
                Toast.makeText(activity, activity.getString(R.string.submit_succeed), Toast.LENGTH_SHORT).show();
                activity.finish();
                break;
            case 4:
                activity.dismissProgressDialog();
                Toast.makeText(activity, activity.getString(R.string.submit_failed), Toast.LENGTH_SHORT).show();
                activity.finish();
                break;
            case 5:
                Log.e(AnswerActivity.TAG, "time over");
                Toast.makeText(activity, activity.getString(R.string.time_over), Toast.LENGTH_SHORT).show();
                activity.onTimeOver();
                break;
            case 6:
                activity.showProgressDialog(activity.getString(R.string.saving));
                break;
            case 7:
                activity.dismissProgressDialog();
                break;
            case 8:
                AppUtils.logout(activity, "HomeActivity");
                activity.finish();
                break;
        }
    }
}
