package com.mirodor.classmate.zuoyeben.ui.widget;

import android.view.View;
import android.widget.Toast;

/**
 * A click listener for a LeftMenu that shows a short toast hint using the menu's application
 * context. It closes nothing itself.
 */
final class LeftMenuOutsideTouchListener implements View.OnClickListener
{
	final LeftMenu menu;

	LeftMenuOutsideTouchListener(LeftMenu menu)
	{
		super();
		this.menu = menu;
	}

	public final void onClick(View v)
	{
		Toast.makeText(menu.getApplicationContext(), "提示：点击窗口外部关闭窗口！", Toast.LENGTH_SHORT).show();
	}
}
