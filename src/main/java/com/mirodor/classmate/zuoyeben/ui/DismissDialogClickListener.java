/*
 * Dialog button handler that dismisses the dialog whose button was pressed, whichever button it
 * is.
 */
package com.mirodor.classmate.zuoyeben.ui;

import android.content.DialogInterface;

final class DismissDialogClickListener implements DialogInterface.OnClickListener {
    final HomeActivity activity;

    DismissDialogClickListener(HomeActivity a) {
        this.activity = a;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
