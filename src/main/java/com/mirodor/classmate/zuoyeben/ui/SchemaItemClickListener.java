/*
 * Handles a pick in the subject list: stores the SubjectInfo and its id on HomeActivity and shows
 * its name in the given label. It then resets textbook, chapter and section to "-1" with their
 * all-labels, rebuilds those lists, pushes them to their adapters, reloads assignments and closes
 * the subject popup.
 */
package com.mirodor.classmate.zuoyeben.ui;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.mirodor.classmate.zuoyeben.R;
import com.mirodor.classmate.zuoyeben.model.SubjectInfo;

/**
 * 学科或学校选择
 */
final class SchemaItemClickListener implements AdapterView.OnItemClickListener {
    final HomeActivity activity;
    final TextView textView;

    SchemaItemClickListener(HomeActivity a, TextView tv) {
        this.activity = a;
        this.textView = tv;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        SubjectInfo si = (SubjectInfo) view.getTag();
        textView.setText(si.getSubjectName());
        activity.subjectId = si.getSubjectId();
        activity.allSubject = si;
        // Each rebuild runs after the fields set above it, so the schema list follows the new
        // subject and the chapter and section lists follow the reset ids.
        activity.fillSchemaList();
        activity.textbookId = "-1";
        activity.chapterId = "-1";
        activity.sectionId = "-1";
        activity.schemaLabel.setText(R.string.all_schema);
        activity.chapterLabel.setText(R.string.all_chapter2);
        activity.sectionLabel.setText(R.string.all_section);
        activity.fillChapterList();
        activity.fillSectionList();
        activity.schemaAdapter.setSchemas(activity.schemas);
        activity.chapterAdapter.setItems(activity.chapters);
        activity.sectionAdapter.setSections(activity.sections);
        activity.refreshAssignments();
        activity.subjectPopup.dismiss();
    }
}
