/*
 * Closes the activity's popup window on click, leaving the canvas and drawing settings unchanged.
 */
package com.mirodor.classmate.zuoyeben.ui.answer;

import android.view.View;

final class DismissDialogListener implements View.OnClickListener {
    final AnswerActivity activity;

    DismissDialogListener(AnswerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.popupWindow.dismiss();
    }
}
