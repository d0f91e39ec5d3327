/*
 * Saves the current answer and, only if paintView has a drawing, writes it as PNG to the current
 * question's image path. It then clears isExiting, sends message 7 and finishes the activity.
 */
package com.mirodor.classmate.zuoyeben.ui.answer;

import android.graphics.Bitmap;

import com.mirodor.classmate.zuoyeben.common.AppUtils;

// save Answer and bitmap, and finish activity
final class SaveAndFinishTask implements Runnable {
	final AnswerActivity activity;
	
	SaveAndFinishTask(AnswerActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		activity.saveCurrentAnswer();
		
		if (activity.paintView.hasDrawing()) {
			// Message 6 is sent only on the drawing path, before the write starts; message 7 is
			// always sent afterwards.
			activity.handler.sendEmptyMessage(6);
			
			Bitmap bitmap = activity.paintView.getBitmap();
			AppUtils.saveBitmapPng(activity.getAnswerImagePath(activity.currentIndex), bitmap);
			activity.recycleBitmap(bitmap);
		}	
		activity.isExiting = false;
		activity.handler.sendEmptyMessage(7);
		activity.finish();
	}
}
