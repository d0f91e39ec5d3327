/*
 * Links the handwriting touch state to CorrectActivity's vertical and horizontal scroll
 * containers. While writing is enabled, both containers are told not to intercept touches, so pen
 * strokes are not taken as scrolling.
 */
package com.mirodor.classmate.zuoyeben.ui.correct;

import com.mirodor.classmate.zuoyeben.ui.answer.handwrite.touch.StateListener;

/** 滚动锁定 */
final class HandwriteScrollLockCallback implements StateListener {
    final CorrectActivity activity;

    HandwriteScrollLockCallback(CorrectActivity ca) {
        activity = ca;
    }

    @Override
    public final void onStateChanged(boolean isEnabled) {
        // When writing is disabled, the false argument lets the containers take touches for
        // scrolling again.
        activity.verticalScroll.requestDisallowInterceptTouchEvent(!isEnabled);
        activity.horizontalScroll.requestDisallowInterceptTouchEvent(!isEnabled);

    }
}
