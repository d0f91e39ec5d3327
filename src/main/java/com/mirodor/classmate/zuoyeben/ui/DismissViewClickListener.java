/*
 * Click handler that closes HomeActivity's left menu dialog when the bound view is tapped.
 */
package com.mirodor.classmate.zuoyeben.ui;

import android.view.View;

final class DismissViewClickListener implements View.OnClickListener {
    final HomeActivity activity;

    DismissViewClickListener(HomeActivity a) {
        this.activity = a;
    }

    @Override
    public final void onClick(View v) {
        activity.leftMenuDialog.dismiss();
    }
}
