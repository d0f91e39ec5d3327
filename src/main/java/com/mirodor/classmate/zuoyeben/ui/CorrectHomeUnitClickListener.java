/*
 * Applies a chapter pick. The tagged Chapter's id becomes current and the section list is rebuilt
 * for that chapter. The section filter reverts to "all" (id "0"), message 10 triggers a reload,
 * and the chapter popup closes.
 */
package com.mirodor.classmate.zuoyeben.ui;

import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.mirodor.classmate.zuoyeben.R;
import com.mirodor.classmate.zuoyeben.model.Chapter;

final class CorrectHomeUnitClickListener implements AdapterView.OnItemClickListener{
    final CorrectHomeActivity activity;
    CorrectHomeUnitClickListener(CorrectHomeActivity activity){
        this.activity=activity;
    }
    @Override
    public final void onItemClick(AdapterView<?> parent, View view,
            int position, long id) {
        Chapter chapter=(Chapter)view.getTag();
        activity.currentChapterId=chapter.getChapterId();
        activity.chapterText.setText(((TextView)view).getText());
        // Sections are rebuilt before the adapter receives them, so the section popup shows the
        // list for this chapter.
        CorrectHomeActivity.updateSections(activity);
        activity.currentSectionId="0";
        activity.sectionText.setText(R.string.all_section);
        activity.sectionAdapter.setSections(activity.sections);

        Message msg=new Message();
        msg.what=10;
        activity.handler.sendMessage(msg);
        activity.chapterPopup.dismiss();
    }
}
