/*
 * Cancel button of the dialogs: it only dismisses the dialog, so nothing is submitted and no
 * message reaches the activity's handler.
 */
package com.mirodor.classmate.zuoyeben.ui.answer.correct;

import android.content.DialogInterface;

/**
 * 对话框取消按钮监听
 *
 */
final class DismissDialogListener implements DialogInterface.OnClickListener {

    final CorrectInfoActivity activity;

    DismissDialogListener(CorrectInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
