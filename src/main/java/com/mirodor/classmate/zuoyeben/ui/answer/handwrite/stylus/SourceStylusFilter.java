/*
 * Classifies a motion event as stylus input from its input device's source flags.
 */
package com.mirodor.classmate.zuoyeben.ui.answer.handwrite.stylus;

import android.view.InputDevice;
import android.view.MotionEvent;

import com.mirodor.classmate.zuoyeben.ui.answer.handwrite.touch.StylusFilter;

/**
 * StylusFilter implemented using source attribute
 */
public final class SourceStylusFilter implements StylusFilter {

    @Override
    public final boolean isStylus(MotionEvent event) {
        InputDevice dev = event.getDevice();
        if (dev == null) return false;
        // Passes only when every bit of mask 0x103, which equals 259, is set; an event without a
        // device is never stylus.
        return (dev.getSources() & 0x103) == 259;
    }
}
