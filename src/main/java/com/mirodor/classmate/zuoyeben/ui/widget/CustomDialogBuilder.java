/*
 * Collects a title, a message and up to two button labels with click callbacks through chained
 * setters. create() then inflates view_custom_dialog into a new CustomDialog and fills it in.
 * Button clicks go through PositiveButtonListener and NegativeButtonListener, which read the
 * listener fields back from this builder when the click happens. Call the setters before create(),
 * because labels and message are copied into the views only then.
 */
package com.mirodor.classmate.zuoyeben.ui.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirodor.classmate.zuoyeben.R;

public final class CustomDialogBuilder
{
	private String title;
	private String message;
	private String positiveText;
	private String negativeText;
	private View customView;
	private Context context;
	/**
	 * Package-visible so the click adapters can call it; a later setPositiveButton on this builder
	 * changes which callback an already wired button invokes.
	 */
	DialogInterface.OnClickListener positiveListener;
	DialogInterface.OnClickListener negativeListener;
	
	public CustomDialogBuilder(Context context)
	{
		this.context = context;
	}

	public CustomDialogBuilder setDefaultTitle()
	{
		// getText returns a CharSequence, so this cast requires the prompt resource to be plain,
		// unstyled text.
		this.title = (String) context.getText(R.string.prompt);
		return this;
	}

	public CustomDialogBuilder setTitle(String title)
	{
		this.title = title;
		return this;
	}

	public CustomDialogBuilder setMessage(String message)
	{
		this.message = message;
		return this;
	}

	public CustomDialogBuilder setPositiveButton(String positiveText, DialogInterface.OnClickListener listener)
	{
		this.positiveText = positiveText;
		this.positiveListener = listener;
		return this;
	}

	public CustomDialogBuilder setNegativeButton(String negativeText, DialogInterface.OnClickListener listener)
	{
		this.negativeText = negativeText;
		this.negativeListener = listener;
		return this;
	}

	public CustomDialog create()
	{
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final CustomDialog dialog = new CustomDialog(context);
		// Inflated without a parent, so the size comes from the LayoutParams passed next: full
		// width, content height.
		View layout = inflater.inflate(R.layout.view_custom_dialog, null);
		dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		((TextView) layout.findViewById(R.id.title)).setText(title);
		
		// A null label hides the button. A label with a null listener shows the button but
		// attaches no click handler here.
		if(positiveText != null)
		{
			((Button) layout.findViewById(R.id.positiveButton)).setText(positiveText);
			if(positiveListener != null)
			{
				((Button) layout.findViewById(R.id.positiveButton)).setOnClickListener(new PositiveButtonListener(this, dialog));
			}
		}
		else
		{
			layout.findViewById(R.id.positiveButton).setVisibility(View.GONE);
		}

		if(negativeText != null)
		{
			((Button) layout.findViewById(R.id.negativeButton)).setText(negativeText);
			if(negativeListener != null)
			{
				((Button) layout.findViewById(R.id.negativeButton)).setOnClickListener(new NegativeButtonListener(this, dialog));
			}
		}
		else
		{
			layout.findViewById(R.id.negativeButton).setVisibility(View.GONE);
		}
		
		// A message wins over customView. The custom view replaces the content container's
		// children only when no message is set, and with neither set the layout's own message text
		// remains.
		if(message != null)
		{
			((TextView) layout.findViewById(R.id.message)).setText(message);
		}
		else if(customView != null)
		{
			((LinearLayout) layout.findViewById(R.id.content)).removeAllViews();
			((LinearLayout) layout.findViewById(R.id.content)).addView(customView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		// Makes the inflated layout the dialog's whole content before it is returned.
		dialog.setContentView(layout);
		return dialog;
	}
}
