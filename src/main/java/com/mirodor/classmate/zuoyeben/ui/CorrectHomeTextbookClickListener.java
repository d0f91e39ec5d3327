/*
 * Applies a pick from the subject popup. The tagged subject becomes current and its textbook list
 * is rebuilt. Textbook, chapter and section all fall back to "all" with id "0". All three adapters
 * get the fresh lists before message 10 asks the handler to reload, and then the popup closes.
 */
package com.mirodor.classmate.zuoyeben.ui;

import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import com.mirodor.classmate.zuoyeben.R;
import com.mirodor.classmate.zuoyeben.model.SubjectInfo;

final class CorrectHomeTextbookClickListener implements AdapterView.OnItemClickListener{
    final CorrectHomeActivity activity;
    CorrectHomeTextbookClickListener(CorrectHomeActivity activity){
        this.activity=activity;
    }
    @Override
    public final void onItemClick(AdapterView<?> parent, View view,
            int position, long id) {
        SubjectInfo subject=(SubjectInfo)view.getTag();
        activity.subjectText.setText(subject.getSubjectName());
        activity.currentSubjectId=subject.getSubjectId();
        activity.currentSubject=subject;

        // Textbooks are rebuilt from the new subject first. The textbook id and object are reset
        // afterwards, before the chapter and section lists are reset.
        CorrectHomeActivity.updateTextbooks(activity);
        activity.currentTextbookId="0";
        CorrectHomeActivity.resetCurrentTextbook(activity);
        activity.currentChapterId="0";
        activity.currentSectionId="0";
        activity.textbookText.setText(R.string.all_textbook);
        activity.chapterText.setText(R.string.all_chapter2);
        activity.sectionText.setText(R.string.all_section);
        CorrectHomeActivity.resetChapters(activity);
        CorrectHomeActivity.resetSections(activity);
        // The adapters are refilled before the reload message, so the popups match the new
        // filters.
        activity.textbookAdapter.setSchemas(activity.textbooks);
        activity.chapterAdapter.setItems(activity.chapters);
        activity.sectionAdapter.setSections(activity.sections);
        Message msg=new Message();
        msg.what=10;
        activity.handler.sendMessage(msg);
        activity.subjectPopup.dismiss();
    }
}
