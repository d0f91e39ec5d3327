/*
 * Click handler that only dismisses the activity's left menu dialog; the clicked view is ignored.
 */
package com.mirodor.classmate.zuoyeben.ui;

import android.view.View;

final class DismissDialogClickListener2 implements View.OnClickListener {
    final NBHomeActivity activity;

    DismissDialogClickListener2(NBHomeActivity activity) {
        this.activity = activity;
    }

    public final void onClick(View view) {
        this.activity.leftMenuDialog.dismiss();
    }
}
