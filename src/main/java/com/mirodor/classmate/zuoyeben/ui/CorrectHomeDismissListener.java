/*
 * Dialog button handler whose click only dismisses the dialog that raised it, leaving the
 * activity's state unchanged.
 */
package com.mirodor.classmate.zuoyeben.ui;

import android.content.DialogInterface;

final class CorrectHomeDismissListener implements DialogInterface.OnClickListener{
	final CorrectHomeActivity activity;
	CorrectHomeDismissListener(CorrectHomeActivity activity){
		this.activity=activity;
	}
	
	@Override
	public final void onClick(DialogInterface arg0, int arg1) {
		arg0.dismiss();
	}
}
