/*
 * Section list tap handler: takes the SectionInfo from the row's tag, stores its id, copies the
 * row's text into the section label, reloads assignments and closes the section popup.
 */
package com.mirodor.classmate.zuoyeben.ui;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.mirodor.classmate.zuoyeben.model.SectionInfo;

/**
 * 点击监听
 */
final class SectionItemClickListener implements AdapterView.OnItemClickListener {
    final HomeActivity activity;

    SectionItemClickListener(HomeActivity a) {
        this.activity = a;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        SectionInfo s = (SectionInfo) view.getTag();
        activity.sectionId = s.getSectionId();
        // The row must be a TextView; the label copies its shown text, not a field of SectionInfo.
        activity.sectionLabel.setText(((TextView) view).getText());
        activity.refreshAssignments();
        activity.sectionPopup.dismiss();
    }
}
