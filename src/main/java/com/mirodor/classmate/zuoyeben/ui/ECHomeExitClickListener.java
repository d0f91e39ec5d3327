/*
 * Dialog button handler that closes its dialog and then finishes ECHomeActivity, so confirming
 * leaves the screen.
 */
package com.mirodor.classmate.zuoyeben.ui;

import android.content.DialogInterface;

final class ECHomeExitClickListener implements DialogInterface.OnClickListener{
    final ECHomeActivity activity;
    ECHomeExitClickListener(ECHomeActivity activity){
        this.activity=activity;
    }
    
    @Override
    public final void onClick(DialogInterface arg0, int arg1) {
        arg0.dismiss();
        activity.finish();
    }
}
