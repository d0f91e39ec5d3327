/*
 * Dialog button handler for ECHomeActivity whose click only dismisses the dialog that raised it.
 */
package com.mirodor.classmate.zuoyeben.ui;

import android.content.DialogInterface;

final class ECHomeDismissListener implements DialogInterface.OnClickListener{
    final ECHomeActivity activity;
    ECHomeDismissListener( ECHomeActivity activity){
        this.activity=activity;
    }
    
    @Override
    public final void onClick(DialogInterface arg0, int arg1) {
        arg0.dismiss();
    }
}
