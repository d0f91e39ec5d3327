/*
 * Single-method callback run when the set of selected pages changes.
 */
package com.mirodor.classmate.zuoyeben.ui.display.handwriter;

// 选中的页发生变化时回调
public interface SelectionCallback {
    public void onSelectionChanged();
}
