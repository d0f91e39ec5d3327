/*
 * Confirms a clear by wiping the paint view's whole canvas, then closes the activity's popup
 * window.
 */
package com.mirodor.classmate.zuoyeben.ui.answer;

import android.view.View;

final class ClearConfirmListener implements View.OnClickListener {
    final AnswerActivity activity;

    ClearConfirmListener(AnswerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.paintView.clearCanvas();
        activity.popupWindow.dismiss();
    }
}
