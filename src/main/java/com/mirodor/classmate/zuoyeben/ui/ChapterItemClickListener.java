/*
 * Handles a tap in the chapter list: records the chapter's id on HomeActivity, rebuilds the
 * section list for it, resets the section filter to "-1" with the all-sections label, reloads
 * assignments and closes the chapter popup.
 */
package com.mirodor.classmate.zuoyeben.ui;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.mirodor.classmate.zuoyeben.R;
import com.mirodor.classmate.zuoyeben.model.Chapter;

/**
 * 章目录监听选择
 */
final class ChapterItemClickListener implements AdapterView.OnItemClickListener {
    final HomeActivity activity;

    ChapterItemClickListener(HomeActivity a) {
        this.activity = a;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row's tag must hold a Chapter, and the row itself must be a TextView, whose shown
        // text becomes the chapter label.
        Chapter c = (Chapter) view.getTag();
        activity.chapterId = c.getChapterId();
        activity.chapterLabel.setText(((TextView) view).getText());
        // Sections are rebuilt before the adapter receives activity.sections, so the section popup
        // lists the new chapter's sections.
        activity.fillSectionList();
        activity.sectionId = "-1";
        activity.sectionLabel.setText(R.string.all_section);
        activity.sectionAdapter.setSections(activity.sections);
        activity.refreshAssignments();
        activity.chapterPopup.dismiss();
        Log.v(HomeActivity.TAG, "currentSchema:" + activity.selectedTextbook.getTextbookId() + " currentChapterId:" + activity.chapterId + " currentSectionId" + activity.sectionId);
    }
}
