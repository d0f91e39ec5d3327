/*
 * Menu click handler that starts the main home screen with Intent.FLAG_ACTIVITY_NEW_TASK
 * (268435456), dismisses the menu dialog, and finishes the correction home screen behind it.
 */
package com.mirodor.classmate.zuoyeben.ui;

import android.content.Intent;
import android.view.View;

final class GoHomeClickListener2 implements View.OnClickListener {
    final CorrectHomeActivity  activity;

    GoHomeClickListener2(CorrectHomeActivity CorrectHomeActivity) {
        this.activity = CorrectHomeActivity;
    }

    @Override
    public final void onClick(View view) {
        Intent intent = new Intent(this.activity, HomeActivity.class);
        intent.setFlags(268435456);
        this.activity.startActivity(intent);
        activity.menuDialog.dismiss();
        this.activity.finish();
    }
}
