/*
 * Picks a stylus filter once, at construction, from the device model name and forwards each
 * isStylus query to it.
 */
package com.mirodor.classmate.zuoyeben.ui.answer.handwrite.stylus;

import android.os.Build;
import android.view.MotionEvent;

import com.mirodor.classmate.zuoyeben.ui.answer.handwrite.touch.StylusFilter;

public final class StylusDetector {
    private StylusFilter filter;

    public StylusDetector() {
        String model = Build.MODEL;

        // Only a fixed list of models, matched ignoring case, gets the source-flag test; every
        // other model gets a filter that always answers false.
        if (model.equalsIgnoreCase("ThinkPad Tablet") ||
                model.equalsIgnoreCase("GT-N7000") ||
                model.equalsIgnoreCase("GT-N8010") ||
                model.equalsIgnoreCase("GT-N8000") ||
                model.equalsIgnoreCase("GT-N5110") ||
                model.equalsIgnoreCase("GT-N5100")) {
            filter = new SourceStylusFilter();
        } else {
            filter = new NullStylusFilter();
        }
    }

    public final boolean isStylus(MotionEvent event) {
        return filter.isStylus(event);
    }
}
