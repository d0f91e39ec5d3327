/*
 * Confirm button of the submit dialog. After a 500 ms repeat-click guard, it closes the dialog and
 * sends message 1 so the activity's handler shows progress. It then starts SubmitRunnable on a new
 * thread to save and submit the answers.
 */
package com.mirodor.classmate.zuoyeben.ui.answer.correct;

import android.content.DialogInterface;

import com.mirodor.classmate.zuoyeben.common.AppUtils;

/**
 * 提交作业确认对话框按钮事件监听器
 *
 */
final class ConfirmDialogListener implements DialogInterface.OnClickListener {

    final CorrectInfoActivity activity;

    ConfirmDialogListener(CorrectInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if (AppUtils.isRepeatedClick500ms())
            return; // 防止连续点击
        dialog.dismiss();
        // 显示进度条
        activity.handler.sendEmptyMessage(1);
        // 提交作业
        new Thread(new SubmitRunnable(this)).start();
    }
}
