/*
 * A Dialog themed with the app's R.style.dialog; CustomDialogBuilder supplies its content.
 */
package com.mirodor.classmate.zuoyeben.ui.widget;

import android.app.Dialog;
import android.content.Context;

import com.mirodor.classmate.zuoyeben.R;

public final class CustomDialog extends Dialog
{
	public CustomDialog(Context context)
	{
		super(context, R.style.dialog);
	}
}
