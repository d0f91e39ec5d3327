/*
 * Handles taps on a chapter header so that at most one chapter group is open, tracked by the
 * activity's selectedIndex (-1 when none is open). Tapping the open group keeps it expanded and
 * selects it, while tapping another group collapses the old one first. The tapped chapter then
 * becomes the filter with no section, and a what=4/arg1=2 message re-filters resources. Returning
 * true suppresses the list's own expand/collapse toggle.
 */
package com.mirodor.classmate.zuoyeben.ui;

import android.os.Message;
import android.view.View;
import android.widget.ExpandableListView;

import com.mirodor.classmate.zuoyeben.model.Chapter;

final class GroupClickListener implements ExpandableListView.OnGroupClickListener {
    final NBHomeActivity activity;

    GroupClickListener(NBHomeActivity activity) {
        this.activity = activity;
    }

    public final boolean onGroupClick(ExpandableListView parent, View view, int groupPosition, long id) {
        if (this.activity.selectedIndex != -1) {
            // Example: group 2 is open and group 2 is tapped again, so it stays expanded and is
            // only re-selected instead of toggling closed.
            if (this.activity.selectedIndex == groupPosition) {
                this.activity.chapterListView.setSelectedGroup(groupPosition);
            } else {
                this.activity.chapterListView.collapseGroup(this.activity.selectedIndex);
                this.activity.chapterListView.expandGroup(groupPosition);
                this.activity.chapterListView.setSelectedGroup(groupPosition);
                this.activity.selectedIndex = groupPosition;
            }
        } else {
            this.activity.chapterListView.expandGroup(groupPosition);
            this.activity.chapterListView.setSelectedGroup(groupPosition);
            this.activity.selectedIndex = groupPosition;
        }
        if (this.activity.selectedIndex != -1) {
            Chapter section = (Chapter) view.getTag();
            // An empty or "-1" chapter id clears the chapter filter. A header tap always clears
            // the section filter, so resources for the whole chapter are shown.
            if ((section.getChapterId().equals("")) || (section.getChapterId().equals("-1"))) {
                this.activity.selectedChapterId = -1;
            } else {
                this.activity.selectedChapterId = Integer.parseInt(section.getChapterId());
            }
            this.activity.selectedSectionId = -1;
            Message localMessage = new Message();
            localMessage.what = 4;
            localMessage.arg1 = 2;
            this.activity.handler.sendMessage(localMessage);
        }
        return true;
    }
}
