/*
 * Button handler for the clip overlay that removes the button view from the window and frees the
 * pending bitmap, without drawing anything.
 */
package com.mirodor.classmate.zuoyeben.ui.answer;

import android.graphics.Bitmap;
import android.view.View;
import android.view.WindowManager;

final class ClipCancelListener implements View.OnClickListener {
	final AnswerActivity activity;
	final WindowManager windowManager;
	final View buttons;
	final Bitmap bitmap;
	
	ClipCancelListener(AnswerActivity activity, WindowManager windowManager, View buttons, Bitmap bitmap) {
		this.activity = activity;
		this.windowManager = windowManager;
		this.buttons = buttons;
		this.bitmap = bitmap;
	}

	public final void onClick(View view) {
		windowManager.removeView(buttons);
		// After recycle the bitmap cannot be drawn, so this listener must not fire after a confirm
		// or crop on the same bitmap.
		bitmap.recycle();
	}
}
