package com.mirodor.classmate.zuoyeben.ui.answer.handwrite;

/**
 * Holds the listener type that views following a PaintView implement.
 */
public final class SlaveView {
    private SlaveView() {
    }

    /**
     * A PaintView state listener (PaintView.setListener takes it).
     */
    public interface StateListener extends com.mirodor.classmate.zuoyeben.ui.answer.handwrite.touch.StateListener {
    }
}
