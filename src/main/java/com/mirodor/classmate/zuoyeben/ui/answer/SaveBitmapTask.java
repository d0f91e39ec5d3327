/*
 * Writes paintView's drawing as a PNG to the current question's answer image path, then recycles
 * the bitmap; without a drawing it does nothing.
 */
package com.mirodor.classmate.zuoyeben.ui.answer;

import android.graphics.Bitmap;

import com.mirodor.classmate.zuoyeben.common.AppUtils;

final class SaveBitmapTask implements Runnable {
	final AnswerActivity activity;
	
	SaveBitmapTask(AnswerActivity activity) {
		this.activity = activity;
	}

	public final void run() {		
		if (activity.paintView.hasDrawing()) {
			Bitmap bitmap = activity.paintView.getBitmap();
			AppUtils.saveBitmapPng(activity.getAnswerImagePath(activity.currentIndex), bitmap);
			activity.recycleBitmap(bitmap);
		}
	}
}
