/*
 * Dialog button handler that dismisses the dialog and then finishes HomeActivity, so any button
 * wired to it closes the screen.
 */
package com.mirodor.classmate.zuoyeben.ui;

import android.content.DialogInterface;

final class FinishDialogClickListener implements DialogInterface.OnClickListener {
    final HomeActivity activity;

    FinishDialogClickListener(HomeActivity a) {
        this.activity = a;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.finish();
    }
}
