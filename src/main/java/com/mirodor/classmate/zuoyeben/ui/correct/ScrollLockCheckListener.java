package com.mirodor.classmate.zuoyeben.ui.correct;

import android.widget.CompoundButton;

/**
 * 勾选时开启画布书写，取消勾选时关闭。
 */
final class ScrollLockCheckListener implements CompoundButton.OnCheckedChangeListener {
    final CorrectActivity activity;

    ScrollLockCheckListener(CorrectActivity ca) {
        activity = ca;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Checking the box (edit mode) lets the pen write on the canvas. While paintView is still null,
        // toggling the box does nothing.
        if (isChecked) {
            if (activity.paintView != null) {
                activity.paintView.setTouchDisabled(false);
            }
        } else {
            if (activity.paintView != null) {
                activity.paintView.setTouchDisabled(true);
            }
        }
    }

}
