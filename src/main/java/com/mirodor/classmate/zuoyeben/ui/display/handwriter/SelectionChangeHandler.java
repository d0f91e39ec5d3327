/*
 * Keeps ShowHandwriteActivity's toolbar in step with the selection. On each change it copies the
 * adapter's selected pages into selectedList, then shows the toolbar when any page is selected and
 * hides it when none is.
 */
package com.mirodor.classmate.zuoyeben.ui.display.handwriter;

import android.view.View;

final class SelectionChangeHandler implements SelectionCallback {
    final ShowHandwriteActivity activity;

    SelectionChangeHandler(ShowHandwriteActivity sha) {
        activity = sha;
    }

    @Override
    public final void onSelectionChanged() {
        activity.selectedList = activity.pageAdapter.getSelectedPages();
        if (activity.selectedList.size() != 0) {
            activity.toolbar.setVisibility(View.VISIBLE);
        } else {
            activity.toolbar.setVisibility(View.GONE);
        }
    }
}
