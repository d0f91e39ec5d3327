/*
 * Negative-button handler for LoginActivity's server-name dialog; its click adds nothing to the
 * dialog's standard dismissal.
 */
package com.mirodor.classmate.zuoyeben.ui.login;

import android.content.DialogInterface;

final class CancelClickListener implements DialogInterface.OnClickListener {

    final LoginActivity activity;

    CancelClickListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {

    }
}
