/*
 * Handles a pick in the textbook list: stores the TextbookInfo and its id on HomeActivity and
 * shows the row text in the schema label. It resets chapter and section to "-1" with their
 * all-labels, pushes the rebuilt lists to their adapters, reloads assignments and closes the
 * schema popup.
 */
package com.mirodor.classmate.zuoyeben.ui;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.mirodor.classmate.zuoyeben.R;
import com.mirodor.classmate.zuoyeben.model.TextbookInfo;

/**
 * 教材选择监听
 */
final class SubjectItemClickListener implements AdapterView.OnItemClickListener {
    final HomeActivity activity;

    SubjectItemClickListener(HomeActivity a) {
        this.activity = a;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        //教版选择
        activity.selectedTextbook = (TextbookInfo) view.getTag();
        activity.textbookId = activity.selectedTextbook.getTextbookId();
        activity.schemaLabel.setText(((TextView) view).getText());
        // The rebuilds run after selectedTextbook and textbookId are set and before the chapter
        // and section ids are reset.
        activity.fillChapterList();
        activity.fillSectionList();
        activity.chapterId = "-1";
        activity.sectionId = "-1";
        activity.chapterLabel.setText(R.string.all_chapter2);
        activity.sectionLabel.setText(R.string.all_section);
        activity.chapterAdapter.setItems(activity.chapters);
        activity.sectionAdapter.setSections(activity.sections);
        activity.refreshAssignments();
        activity.schemaPopup.dismiss();
    }
}
