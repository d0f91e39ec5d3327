/*
 * Handles the select-all button: marks every page selected in the adapter, then sends what 3, arg1
 * 2, arg2 1 so MessageHandler checks each visible checkbox.
 */
package com.mirodor.classmate.zuoyeben.ui.display.handwriter;

import android.os.Message;
import android.view.View;

final class SelectAllListener implements View.OnClickListener {
    final ShowHandwriteActivity activity;

    SelectAllListener(ShowHandwriteActivity sha) {
        activity = sha;
    }

    @Override
    public final void onClick(View v) {
        activity.pageAdapter.selectAllPages();
        Message msg = new Message();
        msg.what = 3;
        msg.arg1 = 2;
        msg.arg2 = 1;
        activity.handler.sendMessage(msg);
    }
}
