package com.mirodor.classmate.zuoyeben.ui.answer.handwrite.touch;

import android.view.MotionEvent;

/**
 * StylusFilter
 */
public interface StylusFilter {

    /**
     * Return true if this event comes from a stylus, false otherwise.
     *
     * @param event the motion event to analyze
     * @return if the motion event comes from a stylus
     */
    boolean isStylus(MotionEvent event);
}
