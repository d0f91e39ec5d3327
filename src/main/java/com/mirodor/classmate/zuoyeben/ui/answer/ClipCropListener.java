/*
 * On crop, redraws the bitmap through the image view's matrix and keeps only the part whose bounds
 * fall inside the screen. It draws that part onto paintView where it was shown, then frees every
 * bitmap and removes the overlay buttons.
 */
package com.mirodor.classmate.zuoyeben.ui.answer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

final class ClipCropListener implements View.OnClickListener {
	final AnswerActivity activity;
	final ImageView imageView; // image on clip control
	final Bitmap bitmap;
	final WindowManager windowManager;
	final View buttons;
	
	ClipCropListener(AnswerActivity activity, ImageView imageView, Bitmap bitmap, WindowManager windowManager, View buttons) {
		this.activity = activity;
		this.imageView = imageView;
		this.bitmap = bitmap;
		this.windowManager = windowManager;
		this.buttons = buttons;
	}

	public final void onClick(View view) {
		ViewBounds rect = new ViewBounds(activity); 
		rect = activity.getViewBounds(imageView);

		// target position on paintView, relative to its margins
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) activity.paintView.getLayoutParams();
		int offsetY = activity.dragLayout.getBottom();
		int dX = (int) rect.left;
		int dY = (int) (rect.top - offsetY + activity.paintScrollView.getScrollY());
		int dx = dX - params.leftMargin;
		int dy = dY - params.topMargin;
		
		// Screen size in pixels is the clamp limit for the crop rectangle.
		DisplayMetrics dm0 = new DisplayMetrics();
        ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm0);
        
        int screenWidth = dm0.widthPixels;
        int screenHeight = dm0.heightPixels;

		// clamp the crop rectangle to the screen
		int x1, x2, y1, y2;
		
		// Clamping sets the crop size; the crop starts at the visible part of the transformed
		// bitmap.
		if (rect.left < 0) x1 = 0;
		else x1 = (int) rect.left;
		if (rect.top < 0) y1=0;
		else y1 = (int) rect.top;
		if (rect.right > screenWidth) x2 = screenWidth;
		else x2 = (int) rect.right;
		if (rect.bottom > screenHeight) y2 = screenHeight;
		else y2 = (int) rect.bottom;
		// cropX and cropY are how far the visible part starts inside the transformed bitmap. For
		// example, rect.left -50 clamps x1 to 0, so cropX = 50.
		int cropX = x1 - (int) rect.left;
		int cropY = y1 - (int) rect.top;
		
		Matrix localMatrix = imageView.getImageMatrix();
		// Applying the image matrix bakes the on-screen scale into the pixels, so crop offsets in
		// screen pixels index the result directly.
		Bitmap transformed = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), localMatrix, true);
		// The size is the clamped span minus 2, taken as an absolute value. For example, x1 0 and
		// x2 1080 give a width of 1078.
		Bitmap newBmp = Bitmap.createBitmap(transformed, cropX, cropY, Math.abs(x2 - x1 - 2), Math.abs(y2 - y1 - 2));
		
		// Adding the crop offset keeps the visible part at the same place it had inside the full
		// image.
		activity.paintView.drawBitmap(newBmp, dx + cropX, dy + cropY);

		activity.recycleBitmap(bitmap);
		activity.recycleBitmap(transformed);
		activity.recycleBitmap(newBmp);
		
		windowManager.removeView(buttons);
	}
}
