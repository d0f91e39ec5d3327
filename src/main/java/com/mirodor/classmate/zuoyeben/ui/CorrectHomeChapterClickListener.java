/*
 * Applies a pick from the textbook list. The clicked row's tag becomes the current textbook and
 * the chapter list is rebuilt for it. Chapter and section then fall back to "all" (id "0"), and
 * the adapters get the new lists. Message 10 asks the activity's handler to reload, and the popup
 * closes.
 */
package com.mirodor.classmate.zuoyeben.ui;

import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.mirodor.classmate.zuoyeben.R;
import com.mirodor.classmate.zuoyeben.model.TextbookInfo;

final class CorrectHomeChapterClickListener implements AdapterView.OnItemClickListener{
    final CorrectHomeActivity activity;
    CorrectHomeChapterClickListener(CorrectHomeActivity activity){
        this.activity=activity;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view,
            int position, long id) {
        // The clicked row must be a TextView tagged with a TextbookInfo, or the casts fail.
        activity.currentTextbook=(TextbookInfo)view.getTag();
        activity.currentTextbookId=activity.currentTextbook.getTextbookId();
        activity.textbookText.setText(((TextView)view).getText());
        CorrectHomeActivity.updateChapters(activity);

        // The reset comes after updateChapters, so no chapter or section chosen under another
        // textbook survives.
        activity.currentChapterId="0";
        activity.currentSectionId="0";
        activity.chapterText.setText(R.string.all_chapter2);
        activity.sectionText.setText(R.string.all_section);
        CorrectHomeActivity.resetSections(activity);

        activity.chapterAdapter.setItems(activity.chapters);
        activity.sectionAdapter.setSections(activity.sections);
        Message msg=new Message();
        msg.what=10;
        activity.handler.sendMessage(msg);
        activity.textbookPopup.dismiss();
    }
}
