/*
 * Click listener for the cancel entry of the ECHomeActivity menu dialog; clicking only dismisses
 * that dialog.
 */
package com.mirodor.classmate.zuoyeben.ui;

import android.view.View;

final class ECHomeCancelClickListener implements View.OnClickListener{
    final ECHomeActivity activity;
    ECHomeCancelClickListener(ECHomeActivity activity){
        this.activity=activity;
    }
    
    @Override
    public final void onClick(View arg0) {
        activity.menuDialog.dismiss();
    }
}
