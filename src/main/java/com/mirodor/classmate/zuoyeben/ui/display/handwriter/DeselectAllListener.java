/*
 * Handles the cancel button: clears the adapter's page selection, then asks MessageHandler to
 * uncheck the visible checkboxes and hide the toolbar.
 */
package com.mirodor.classmate.zuoyeben.ui.display.handwriter;

import android.os.Message;
import android.view.View;

final class DeselectAllListener implements View.OnClickListener {
    final ShowHandwriteActivity activity;

    DeselectAllListener(ShowHandwriteActivity sha) {
        activity = sha;
    }

    @Override
    public final void onClick(View v) {
        activity.pageAdapter.clearSelectedPages();
        Message msg = new Message();
        // The message what 3 with arg1 2 selects MessageHandler's branch that sets every visible
        // grid checkbox; arg2 0 means uncheck.
        msg.what = 3;
        msg.arg1 = 2;
        msg.arg2 = 0;
        activity.handler.sendMessage(msg);
    }
}
