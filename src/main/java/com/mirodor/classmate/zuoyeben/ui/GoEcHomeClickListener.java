/*
 * Left menu item that switches to the EC home screen. It starts that screen with
 * FLAG_ACTIVITY_NEW_TASK, then dismisses the menu dialog before finishing this activity, so the
 * dialog's window does not outlive it.
 */
package com.mirodor.classmate.zuoyeben.ui;

import android.content.Intent;
import android.view.View;

final class GoEcHomeClickListener implements View.OnClickListener {
    final NBHomeActivity activity;

    GoEcHomeClickListener(NBHomeActivity activity) {
        this.activity = activity;
    }

    public final void onClick(View view) {
        Intent localIn = new Intent(this.activity, ECHomeActivity.class);
        localIn.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        this.activity.startActivity(localIn);
        this.activity.leftMenuDialog.dismiss();
        this.activity.finish();
    }
}
