/*
 * Click listener for the cancel control of the CorrectHomeActivity menu dialog; a click only
 * dismisses that dialog.
 */
package com.mirodor.classmate.zuoyeben.ui;

import android.view.View;

final class CorrectHomeCancelListener implements View.OnClickListener{
    final CorrectHomeActivity activity;
    CorrectHomeCancelListener(CorrectHomeActivity activity){
        this.activity=activity;
    }
    
    @Override
    public final void onClick(View arg0) {
        activity.menuDialog.dismiss();
    }
}
