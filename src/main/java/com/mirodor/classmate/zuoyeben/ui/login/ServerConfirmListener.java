/*
 * Positive-button handler for LoginActivity's server-name dialog; it passes a non-empty typed name
 * to ServerFetchTask on a new thread.
 */
package com.mirodor.classmate.zuoyeben.ui.login;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.EditText;

final class ServerConfirmListener implements DialogInterface.OnClickListener {

    final LoginActivity activity;
    final EditText input;

    ServerConfirmListener(LoginActivity activity, final EditText input) {
        this.activity = activity;
        this.input = input;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        String inputName = input.getText().toString();
        // An empty name closes the dialog with no lookup and no message.
        if (TextUtils.isEmpty(inputName)) {
            return;
        }
        new Thread(new ServerFetchTask(this, inputName)).start();
    }
}
