package com.mirodor.classmate.zuoyeben.ui;

import android.content.DialogInterface;

final class DismissOnClickListener implements DialogInterface.OnClickListener {
    final NBHomeActivity activity;

    DismissOnClickListener(NBHomeActivity paramNBHomeActivity) {
        this.activity = paramNBHomeActivity;
    }

    /**
     * Dialog button that only closes the dialog and leaves the activity running.
     */
    public final void onClick(DialogInterface paramDialogInterface, int paramInt) {
        paramDialogInterface.dismiss();
    }
}
