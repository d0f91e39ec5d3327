/*
 * Click handler that dismisses the pen set popup held by the given BrowseActivity whenever the
 * bound view is tapped.
 */
package com.mirodor.classmate.zuoyeben.ui;

import android.view.View;

final class BrowseDismissClickListener implements View.OnClickListener {
    final BrowseActivity activity;

    BrowseDismissClickListener(BrowseActivity a) {
        this.activity = a;
    }

    @Override
    public final void onClick(View v) {
        activity.penSetPopup.dismiss();
    }
}
