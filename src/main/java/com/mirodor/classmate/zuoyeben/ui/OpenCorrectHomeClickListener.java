/*
 * Menu handler that starts CorrectHomeActivity with FLAG_ACTIVITY_NEW_TASK, closes the left menu
 * dialog and finishes HomeActivity, replacing the current home screen.
 */
package com.mirodor.classmate.zuoyeben.ui;

import android.content.Intent;
import android.view.View;

final class OpenCorrectHomeClickListener implements View.OnClickListener {
    final HomeActivity activity;

    OpenCorrectHomeClickListener(HomeActivity a) {
        this.activity = a;
    }

    @Override
    public final void onClick(View v) {
        Intent intent = new Intent(activity, CorrectHomeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
        // The dialog is dismissed before finish so it is not left showing on a finishing activity.
        activity.leftMenuDialog.dismiss();
        activity.finish();
    }
}
