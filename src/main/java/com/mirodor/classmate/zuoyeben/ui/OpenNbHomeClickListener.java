/*
 * Menu handler that swaps HomeActivity for NBHomeActivity: starts it with FLAG_ACTIVITY_NEW_TASK,
 * dismisses the left menu dialog, then finishes this activity.
 */
package com.mirodor.classmate.zuoyeben.ui;

import android.content.Intent;
import android.view.View;

final class OpenNbHomeClickListener implements View.OnClickListener {
    final HomeActivity activity;

    OpenNbHomeClickListener(HomeActivity a) {
        this.activity = a;
    }

    @Override
    public final void onClick(View v) {
        Intent intent = new Intent(activity, NBHomeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
        activity.leftMenuDialog.dismiss();
        activity.finish();
    }
}
