/*
 * Dialog button handler: it dismisses the dialog first, then finishes the correction home screen;
 * the button index passed in is ignored.
 */
package com.mirodor.classmate.zuoyeben.ui;

import android.content.DialogInterface;

final class ExitDialogClickListener implements DialogInterface.OnClickListener {
    final CorrectHomeActivity activity;

    ExitDialogClickListener(CorrectHomeActivity CorrectHomeActivity) {

        this.activity = CorrectHomeActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int n) {
        dialogInterface.dismiss();
        this.activity.finish();
    }
}
