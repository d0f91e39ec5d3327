package com.mirodor.classmate.zuoyeben.ui.widget;

import android.view.View;
import android.widget.Toast;

/**
 * A click listener for a LeftMenuPopupWindow that shows a short toast hint using the window's
 * application context. It does not dismiss the window itself.
 */
final class LeftMenuPopupOutsideTouchListener implements View.OnClickListener
{
	final LeftMenuPopupWindow popupWindow;

	LeftMenuPopupOutsideTouchListener(LeftMenuPopupWindow popupWindow)
	{
		super();
		this.popupWindow = popupWindow;
	}

	public final void onClick(View v)
	{
		Toast.makeText(popupWindow.getApplicationContext(), "提示：点击窗口外部关闭窗口！", Toast.LENGTH_SHORT).show();
	}
}
