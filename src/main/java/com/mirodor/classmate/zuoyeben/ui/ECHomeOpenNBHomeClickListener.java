/*
 * Menu action that launches NBHomeActivity with FLAG_ACTIVITY_NEW_TASK, dismisses the menu dialog
 * and finishes ECHomeActivity, leaving only the new screen.
 */
package com.mirodor.classmate.zuoyeben.ui;

import android.content.Intent;
import android.view.View;

final class ECHomeOpenNBHomeClickListener implements View.OnClickListener{
    final ECHomeActivity activity;
    ECHomeOpenNBHomeClickListener(ECHomeActivity activity){
        this.activity=activity;
    }
    
    @Override
    public final void onClick(View arg0) {
        Intent intent=new Intent(activity, NBHomeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
        activity.menuDialog.dismiss();
        activity.finish();
    }
}
