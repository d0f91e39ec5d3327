/*
 * Writes the bitmap as a PNG to the answer image path for the given position, then recycles it; a
 * null bitmap makes run do nothing.
 */
package com.mirodor.classmate.zuoyeben.ui.correct;

import android.graphics.Bitmap;

import com.mirodor.classmate.zuoyeben.common.AppUtils;

final class BitmapSaver implements Runnable {
	final Bitmap bitmap;
	final int position;
	final CorrectActivity activity;
	BitmapSaver(CorrectActivity activity, Bitmap bitmap, int position) {
		this.activity = activity;
		this.bitmap = bitmap;
		this.position = position;
	}

	@Override
	public final void run() {
		// The null check keeps a missing bitmap away from both the save call and the recycle call.
		if(bitmap != null){
			AppUtils.saveBitmapPng(CorrectActivity.getAnswerImagePath(activity, position), bitmap);
			CorrectActivity.recycleBitmap(bitmap);
		}
	}
}
