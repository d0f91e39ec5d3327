/*
 * Turns the progress dialog's button click into a call on ProgressDialogBuilder's negative
 * listener, passing the dialog and BUTTON_NEGATIVE. It does not dismiss the dialog itself.
 */
package com.mirodor.classmate.zuoyeben.ui.widget;

import android.content.DialogInterface;
import android.view.View;

final class ProgressCancelListener implements View.OnClickListener
{
	final ProgressDialogBuilder builder;
	
	final ProgressDialog2 dialog;

	ProgressCancelListener(ProgressDialogBuilder builder, ProgressDialog2 dialog)
	{
		super();
		this.builder = builder;
		this.dialog = dialog;
	}

	public final void onClick(View v)
	{
		builder.negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
	}
}
