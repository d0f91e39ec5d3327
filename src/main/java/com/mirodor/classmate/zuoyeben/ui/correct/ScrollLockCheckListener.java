package com.mirodor.classmate.zuoyeben.ui.correct;

import android.widget.CompoundButton;

/**
 * 勾选时关闭画布书写，取消勾选时重新开启。
 */
final class ScrollLockCheckListener implements CompoundButton.OnCheckedChangeListener {
    final CorrectActivity activity;

    ScrollLockCheckListener(CorrectActivity ca) {
        activity = ca;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Checking the box stops handwriting on the canvas. While paintView is still null,
        // toggling the box does nothing.
        if (isChecked) {
            if (activity.paintView != null) {
                activity.paintView.setDrawEnabled(false);
            }
        } else {
            if (activity.paintView != null) {
                activity.paintView.setDrawEnabled(true);
            }
        }
    }

}
