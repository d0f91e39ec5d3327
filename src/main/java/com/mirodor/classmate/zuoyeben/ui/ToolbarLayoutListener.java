/*
 * One-shot layout callback: once the multi-answer layout has been laid out, it unregisters itself,
 * sets up the paint layout, then sizes the paint area so the drag bar's center sits at dragTop.
 */
package com.mirodor.classmate.zuoyeben.ui;

import android.view.ViewTreeObserver;

final class ToolbarLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final BrowseActivity activity;

    ToolbarLayoutListener(BrowseActivity BrowseActivity) {

        this.activity = BrowseActivity;
    }

    @Override
    public final void onGlobalLayout() {
        this.activity.multAnswerLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        BrowseActivity.initPaintLayout(this.activity);
        BrowseActivity.setPaintAreaHeight(this.activity, this.activity.dragTop - this.activity.dragLayout.getHeight() / 2);
    }
}
