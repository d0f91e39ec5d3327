/*
 * Runs LoginActivity's message codes on the main thread, where worker threads cannot touch views.
 * A request shows the progress spinner, and every result code first hides it. Success then opens
 * the target screen, errors show a toast, and SET_SERVER_NAME refreshes the server label after
 * ServerFetchTask stores a new server.
 */
package com.mirodor.classmate.zuoyeben.ui.login;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.mirodor.classmate.zuoyeben.R;
import com.mirodor.classmate.zuoyeben.common.MyApplication;

final class LoginHandler extends Handler {

    final LoginActivity activity;

    LoginHandler(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
            case LoginActivity.LOGIN_REQUEST:
                // Created on demand, in case a message arrives before onCreate has built the
                // dialog.
                if (activity.progressDialog == null) {
                    activity.createProgressDialog();
                }

                // Skipped while the activity is finishing, so no dialog is shown for a screen that
                // is going away.
                if (!activity.progressDialog.isShowing() && !activity.isFinishing()) {
                    activity.progressDialog.show();
                }
                break;
            case LoginActivity.LOGIN_SUCCESS:
                activity.dismissProgress();
                activity.startTargetActivity();
                break;
            case LoginActivity.LOGIN_ERROR:
                activity.dismissProgress();
                Bundle data = msg.getData();
                // The text under info comes from the server's msg field or, for offline login, the
                // account-not-found string.
                String val = data.getString("info");
                Toast.makeText(activity, val, Toast.LENGTH_SHORT).show();
                break;
            case LoginActivity.LOGIN_NET_ERROR:
                activity.dismissProgress();
                Toast.makeText(activity, activity.getString(R.string.connect_error), Toast.LENGTH_SHORT).show();
                break;
            case LoginActivity.SET_SERVER_NAME:
                activity.serverText.setText(MyApplication.getProductCode());
                break;
            default:
                break;
        }
    }
}
