/*
 * Keeps PageGridAdapter's selectedPages in step with a page checkbox: it adds or removes the page
 * at the bound position, then tells the adapter's selection listener.
 */
package com.mirodor.classmate.zuoyeben.ui.adapter;

import android.view.View;
import android.widget.CheckBox;

final class PageCheckListener implements View.OnClickListener {
    final PageGridAdapter adapter;
    final int position;
    
    PageCheckListener(PageGridAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public final void onClick(View v) {
        // CheckBox toggles itself before calling its click listener, so this is the state after
        // the tap.
        boolean isChecked = ((CheckBox) v).isChecked();
        if (isChecked) {// 判断当前是否添加
            adapter.selectedPages.add(adapter.pages.get(position));
        } else {
            adapter.selectedPages.remove(adapter.pages.get(position));
        }
        adapter.selectionListener.onSelectionChanged();
    }
}
