/*
 * Marks the assignment status "2" in answerStore, saves the current answer, writes paintView's
 * bitmap as PNG, then clears isSaving and finishes. Messages 6 and 7 bracket the work.
 */
package com.mirodor.classmate.zuoyeben.ui.answer;

import android.graphics.Bitmap;

import com.mirodor.classmate.zuoyeben.common.AppUtils;

final class SubmitTask implements Runnable {
	final SubmitDialogListener parent;
	
	SubmitTask(SubmitDialogListener parent) {
		this.parent = parent;
	}

	public final void run() {
		parent.activity.handler.sendEmptyMessage(6);
		parent.activity.assignment.setStatusId("2");
		parent.activity.answerStore.updateAssignment(parent.activity.assignment.toContentValues(), parent.activity.assignmentId, parent.activity.userId, parent.activity.classId);
		parent.activity.saveCurrentAnswer();
		// Unlike SaveBitmapTask, this does not check hasDrawing, so an image is written on every
		// submit.
		Bitmap bitmap = parent.activity.paintView.getBitmap();
		AppUtils.saveBitmapPng(parent.activity.getAnswerImagePath(parent.activity.currentIndex), bitmap);
		parent.activity.recycleBitmap(bitmap);
		
		// isSaving is cleared before message 7 and finish, so the submit dialog can act again if
		// the activity stays open.
		parent.activity.isSaving = false;
		parent.activity.handler.sendEmptyMessage(7);
		parent.activity.finish();
	}
}
