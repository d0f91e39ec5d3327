/*
 * Handles a tap on a section row in the chapter list. It reads the SectionInfo stored as the row's
 * tag, copies its chapter and section ids into the activity's selection fields, and posts
 * what=4/arg1=2 so the handler re-filters the resource list.
 */
package com.mirodor.classmate.zuoyeben.ui;

import android.os.Message;
import android.view.View;
import android.widget.ExpandableListView;

import com.mirodor.classmate.zuoyeben.model.SectionInfo;

final class ChildClickListener implements ExpandableListView.OnChildClickListener {
    final NBHomeActivity activity;

    ChildClickListener(NBHomeActivity activity) {
        this.activity = activity;
    }

    public final boolean onChildClick(ExpandableListView parent, View view, int groupPosition, int childPosition, long id) {
        SectionInfo section = (SectionInfo) view.getTag();
        // An empty id or "-1" both mean no filter and map to -1. Any other value must parse as an
        // int, otherwise parseInt throws NumberFormatException.
        if (section.getChapterId().equals("") || section.getChapterId().equals("-1")) {
            this.activity.selectedChapterId = -1;
        } else {
            this.activity.selectedChapterId = Integer.parseInt(section.getChapterId());
        }
        if (section.getSectionId().equals("") || section.getSectionId().equals("-1")) {
            this.activity.selectedSectionId = -1;
        } else {
            this.activity.selectedSectionId = Integer.parseInt(section.getSectionId());
        }
        Message localMessage = new Message();
        localMessage.what = 4;
        localMessage.arg1 = 2;
        this.activity.handler.sendMessage(localMessage);
        // Returning true marks the click as handled.
        return true;
    }
}
