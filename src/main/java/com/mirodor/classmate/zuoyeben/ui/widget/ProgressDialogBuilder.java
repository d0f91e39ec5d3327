/*
 * Builds a ProgressDialog2 from a title and an optional negative button. create() inflates
 * custom_progress_dialog and blocks cancel on outside taps. It also keeps a reference to the
 * layout's progress bar, so callers can update it through getProgressBar once the dialog exists.
 * Button clicks reach the stored listener through ProgressCancelListener.
 */
package com.mirodor.classmate.zuoyeben.ui.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mirodor.classmate.zuoyeben.R;

public final class ProgressDialogBuilder
{
	private String title;
	private String negativeText;
	private Context context;
	/**
	 * Null until create() runs; each create() replaces it with the newest dialog's bar.
	 */
	private ProgressBar progressBar;
	DialogInterface.OnClickListener negativeListener;
	
	public ProgressDialogBuilder(Context context)
	{
		this.context = context;
	}

	public ProgressDialogBuilder setTitle(String title)
	{
		this.title = title;
		return this;
	}

	public ProgressDialogBuilder setNegativeButton(String negativeText, DialogInterface.OnClickListener listener)
	{
		this.negativeText = negativeText;
		this.negativeListener = listener;
		return this;
	}

	public ProgressDialog2 create()
	{
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final ProgressDialog2 dialog = new ProgressDialog2(context);
		// Only outside taps are blocked; setCancelable keeps its default, so the back key can
		// still cancel the dialog.
		dialog.setCanceledOnTouchOutside(false);
		View layout = inflater.inflate(R.layout.custom_progress_dialog, null);
		dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		((TextView) layout.findViewById(R.id.title)).setText(title);
		progressBar = ((ProgressBar)layout.findViewById(R.id.progress));
		
		// A null label hides the button. A label with a null listener shows the button with no
		// click handler.
		if(negativeText != null)
		{
			((Button) layout.findViewById(R.id.negativeButton)).setText(negativeText);
			if(negativeListener != null)
			{
				((Button) layout.findViewById(R.id.negativeButton)).setOnClickListener(new ProgressCancelListener(this, dialog));
			}
		}
		else
		{
			layout.findViewById(R.id.negativeButton).setVisibility(View.GONE);
		}
		dialog.setContentView(layout);
		return dialog;
	}

	/**
	 * Call only after create(); before that this returns null.
	 */
	public ProgressBar getProgressBar() {
		return progressBar;
	}
}
