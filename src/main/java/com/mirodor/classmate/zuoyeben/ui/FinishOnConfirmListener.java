package com.mirodor.classmate.zuoyeben.ui;

import android.content.DialogInterface;

final class FinishOnConfirmListener implements DialogInterface.OnClickListener {
    final NBHomeActivity activity;

    FinishOnConfirmListener(NBHomeActivity paramNBHomeActivity) {
        this.activity = paramNBHomeActivity;
    }

    /**
     * Dismisses the dialog before finishing the activity that owns its window.
     */
    public final void onClick(DialogInterface paramDialogInterface, int paramInt) {
        paramDialogInterface.dismiss();
        this.activity.finish();
    }
}
