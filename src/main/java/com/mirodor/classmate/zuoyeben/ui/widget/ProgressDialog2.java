/*
 * A Dialog themed with the app's R.style.dialog; ProgressDialogBuilder fills it with a title, a
 * progress bar and an optional cancel button.
 */
package com.mirodor.classmate.zuoyeben.ui.widget;

import android.app.Dialog;
import android.content.Context;

import com.mirodor.classmate.zuoyeben.R;

public final class ProgressDialog2 extends Dialog
{
	public ProgressDialog2(Context context)
	{
		super(context, R.style.dialog);
	}
}
