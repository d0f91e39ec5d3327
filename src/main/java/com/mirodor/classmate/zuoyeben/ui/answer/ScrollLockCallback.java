package com.mirodor.classmate.zuoyeben.ui.answer;

import com.mirodor.classmate.zuoyeben.ui.answer.handwrite.touch.StateListener;

// lock scrollView when the user is writing on screen
final class ScrollLockCallback implements StateListener {
	final AnswerActivity activity;
	
	ScrollLockCallback(AnswerActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onStateChanged(boolean lock) {
		// When lock is true, the scroll view may intercept touches again; false keeps them for the
		// child.
		activity.paintScrollView.requestDisallowInterceptTouchEvent(!lock);
	}
}
