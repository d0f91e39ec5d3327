/*
 * Dialog button handler that dismisses the dialog and then finishes the home activity, whichever
 * button it is attached to.
 */
package com.mirodor.classmate.zuoyeben.ui;

import android.content.DialogInterface;

final class FinishOnConfirmListener implements DialogInterface.OnClickListener {
    final NBHomeActivity activity;

    FinishOnConfirmListener(NBHomeActivity activity) {
        this.activity = activity;
    }

    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        this.activity.finish();
    }
}
