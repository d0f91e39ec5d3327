/*
 * Menu click handler that opens the ECHome screen as a new task (268435456 is
 * Intent.FLAG_ACTIVITY_NEW_TASK), closes the menu dialog, then finishes the correction home screen
 * so it leaves the back stack.
 */
package com.mirodor.classmate.zuoyeben.ui;

import android.content.Intent;
import android.view.View;

final class GoECHomeClickListener implements View.OnClickListener {
    final CorrectHomeActivity activity;

    GoECHomeClickListener(CorrectHomeActivity CorrectHomeActivity) {

        this.activity = CorrectHomeActivity;
    }

    @Override
    public final void onClick(View view) {
        final Intent intent = new Intent(this.activity, ECHomeActivity.class);
        intent.setFlags(268435456);
        this.activity.startActivity(intent);
        this.activity.menuDialog.dismiss();
        this.activity.finish();
    }
}
