/*
 * Stylus filter that reports no event as coming from a stylus; StylusDetector falls back to it.
 */
package com.mirodor.classmate.zuoyeben.ui.answer.handwrite.stylus;

import android.view.MotionEvent;

import com.mirodor.classmate.zuoyeben.ui.answer.handwrite.touch.StylusFilter;

/**
 * Default StylusFilter implementation
 */
public final class NullStylusFilter implements StylusFilter {

    @Override
    public final boolean isStylus(MotionEvent event) {
        return false; //default
    }
}
