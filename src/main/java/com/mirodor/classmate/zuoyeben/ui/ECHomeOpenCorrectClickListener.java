/*
 * Menu action that starts CorrectHomeActivity in a new task, dismisses the menu dialog and
 * finishes ECHomeActivity, so the old screen is not left beneath.
 */
package com.mirodor.classmate.zuoyeben.ui;

import android.content.Intent;
import android.view.View;

final class ECHomeOpenCorrectClickListener implements View.OnClickListener{
    final ECHomeActivity activity;
    ECHomeOpenCorrectClickListener(ECHomeActivity activity){
        this.activity=activity;
    }
    
    @Override
    public final void onClick(View arg0) {
        Intent intent=new Intent(activity, CorrectHomeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
        activity.menuDialog.dismiss();
        activity.finish();
    }
}
