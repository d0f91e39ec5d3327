/*
 * Turns a button's View click into a call on the builder's negative DialogInterface listener,
 * passing the dialog and BUTTON_NEGATIVE. It does not dismiss the dialog itself.
 */
package com.mirodor.classmate.zuoyeben.ui.widget;

import android.content.DialogInterface;
import android.view.View;

final class NegativeButtonListener implements View.OnClickListener
{
	final CustomDialogBuilder builder;
	
	final CustomDialog dialog;

	NegativeButtonListener(CustomDialogBuilder builder, CustomDialog dialog)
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
