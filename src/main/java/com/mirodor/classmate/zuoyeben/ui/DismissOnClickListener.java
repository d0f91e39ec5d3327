/*
 * Dialog button handler that only dismisses the dialog whose button was pressed, whichever button
 * that is.
 */
package com.mirodor.classmate.zuoyeben.ui;

import android.content.DialogInterface;

final class DismissOnClickListener implements DialogInterface.OnClickListener {
    final NBHomeActivity activity;

    DismissOnClickListener(NBHomeActivity activity) {
        this.activity = activity;
    }

    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
