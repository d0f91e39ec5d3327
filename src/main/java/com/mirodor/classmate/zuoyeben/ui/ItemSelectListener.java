/*
 * Handles choosing a subject in the subject popup. It clears the chapter and section filters,
 * stores the row's TextbookInfo tag as selectedSubject and copies the row text into the given
 * label. It then posts what=4/arg1=1 so the handler rebuilds chapters and resources, and closes
 * the popup.
 */
package com.mirodor.classmate.zuoyeben.ui;

import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.mirodor.classmate.zuoyeben.model.TextbookInfo;

final class ItemSelectListener implements AdapterView.OnItemClickListener {
    final NBHomeActivity activity;
    final TextView textView;

    ItemSelectListener(NBHomeActivity activity, TextView textView) {
        this.activity = activity;
        this.textView = textView;
    }

    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        this.activity.selectedSectionId = -1;
        this.activity.selectedChapterId = -1;
        this.activity.selectedSubject = ((TextbookInfo) view.getTag());
        // The clicked row itself must be a TextView, otherwise this cast throws
        // ClassCastException.
        this.textView.setText(((TextView) view).getText());
        Message localMessage = new Message();
        localMessage.what = 4;
        localMessage.arg1 = 1;
        this.activity.handler.sendMessage(localMessage);
        this.activity.subjectPopup.dismiss();
    }
}
