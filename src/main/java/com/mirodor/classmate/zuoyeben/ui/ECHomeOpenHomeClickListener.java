/*
 * Menu action that launches HomeActivity with FLAG_ACTIVITY_NEW_TASK, then closes the menu dialog
 * and finishes ECHomeActivity so it does not stay behind.
 */
package com.mirodor.classmate.zuoyeben.ui;

import android.content.Intent;
import android.view.View;

final class ECHomeOpenHomeClickListener implements View.OnClickListener{
    final ECHomeActivity activity;
    ECHomeOpenHomeClickListener(ECHomeActivity activity){
        this.activity=activity;
    }
    
    @Override
    public final void onClick(View arg0) {
        Intent intent=new Intent(activity, HomeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
        activity.menuDialog.dismiss();
        activity.finish();
    }
}
