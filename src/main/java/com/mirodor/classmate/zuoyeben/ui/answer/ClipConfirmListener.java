/*
 * On confirm, scales the clip bitmap to the on-screen size of the image view and draws it onto
 * paintView at the matching position. Afterwards it frees both bitmaps and removes the overlay
 * buttons. Images more than 1.2 times the screen size in either dimension are dropped with a
 * toast.
 */
package com.mirodor.classmate.zuoyeben.ui.answer;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.mirodor.classmate.zuoyeben.R;

final class ClipConfirmListener implements View.OnClickListener {
	final AnswerActivity activity;
	final ImageView imageView;
	final Bitmap bitmap;
	final WindowManager windowManager;
	final View buttons;
	
	ClipConfirmListener(AnswerActivity activity, ImageView imageView, Bitmap bitmap, WindowManager windowManager, View buttons) {
		this.activity = activity;
		this.imageView = imageView;
		this.bitmap = bitmap;
		this.windowManager = windowManager;
		this.buttons = buttons;
	}

	public final void onClick(View view) {
		activity.paintView.getLayoutParams();
		ViewBounds bounds = new ViewBounds(activity);
		bounds = activity.getViewBounds(imageView);

		// target position on paintView, relative to its margins
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) activity.paintView.getLayoutParams();
		// Maps the image's bounds into paintView content coordinates: minus the dragLayout bottom,
		// plus the scroll offset, minus the margins. For example, top 500, bottom 100, scrollY 300
		// and topMargin 20 give dy = 680.
		int offsetY = activity.dragLayout.getBottom();
		int dX = (int) bounds.left;
		int dY = (int) (bounds.top - offsetY + activity.paintScrollView.getScrollY());
		int dx = dX - params.leftMargin;
		int dy = dY - params.topMargin;
		int w = (int) (bounds.right - bounds.left);
		int h = (int) (bounds.bottom - bounds.top);
		
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm = (WindowManager)activity.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(dm);
		
		int screenWidth = dm.widthPixels;
		int screenHeight = dm.heightPixels;
		
		// reject images larger than 1.2 times the screen
		double imgwidth = (int) (bounds.right - bounds.left);
		double imgheight = (int) (bounds.bottom - bounds.top);
		// On a 1080-pixel-wide screen the width limit is 1296. The rejection path still frees the
		// bitmap and closes the overlay.
		if (imgwidth > screenWidth * 1.2 || imgheight > screenHeight * 1.2) {
			activity.recycleBitmap(bitmap);
			windowManager.removeView(buttons);
			Toast.makeText(activity, activity.getString(R.string.bitmap_too_large), Toast.LENGTH_SHORT).show();
			return;
		}
		
		// The scaled copy matches the displayed size w×h, so the drawing lands as large as it
		// appeared on screen.
		Bitmap newBmp = Bitmap.createScaledBitmap(bitmap, w, h, true);
		
		activity.paintView.drawBitmap(newBmp, dx, dy);	
		
		// Both bitmaps are freed only after drawBitmap returns.
		activity.recycleBitmap(bitmap);
		activity.recycleBitmap(newBmp);
		windowManager.removeView(buttons);
	}
}
