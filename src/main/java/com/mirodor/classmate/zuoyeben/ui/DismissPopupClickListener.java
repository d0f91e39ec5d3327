/*
 * Click handler for the browse screen's clear confirmation: it wipes the whole paint canvas, then
 * closes the pen settings popup.
 */
package com.mirodor.classmate.zuoyeben.ui;

import android.view.View;

final class DismissPopupClickListener implements View.OnClickListener {
    final BrowseActivity clearEnsure;

    DismissPopupClickListener(BrowseActivity BrowseActivity) {

        this.clearEnsure = BrowseActivity;
    }

    @Override
    public final void onClick(View view) {
        this.clearEnsure.paintView.clearCanvas();
        this.clearEnsure.penSetPopup.dismiss();
    }
}
