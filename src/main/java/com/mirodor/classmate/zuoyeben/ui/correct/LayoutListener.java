package com.mirodor.classmate.zuoyeben.ui.correct;

import android.view.ViewTreeObserver;

final class LayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
	final CorrectActivity activity;

	LayoutListener(CorrectActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onGlobalLayout() {
		// 保证只进行一次初始化
		activity.needCorrectLayout.getViewTreeObserver()
				.removeGlobalOnLayoutListener(this);
		// This runs after layout, when the view sizes that applyCorrectMode reads are known.
		CorrectActivity.applyCorrectMode(activity);
	}
}
