/*
 * Callback told whether undo and redo are currently enabled.
 */
package com.mirodor.classmate.zuoyeben.ui.answer.handwrite.touch;

/**
 *画笔状态监听
 */
public interface StateListener {
    public void onStateChanged(boolean undoAndRedoEnabled);
}
