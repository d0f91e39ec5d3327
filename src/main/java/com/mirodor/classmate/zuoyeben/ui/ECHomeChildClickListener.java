/*
 * Filters the error list by section. A click on a child row copies the tagged SectionInfo's
 * chapter and section ids into the activity's filters. It then sends message 4 with arg1 0, and
 * the handler refilters the displayed errors.
 */
package com.mirodor.classmate.zuoyeben.ui;

import android.os.Message;
import android.view.View;
import android.widget.ExpandableListView;

import com.mirodor.classmate.zuoyeben.model.SectionInfo;

final class ECHomeChildClickListener implements ExpandableListView.OnChildClickListener{
    final ECHomeActivity activity;
    ECHomeChildClickListener(ECHomeActivity activity){
        this.activity=activity;
    }
    
    @Override
    public final boolean onChildClick(ExpandableListView arg0, View arg1,
            int arg2, int arg3, long arg4) {
        SectionInfo section=(SectionInfo)arg1.getTag();
        activity.chapterFilter=section.getChapterId();
        activity.sectionFilter=section.getSectionId();
        Message message=new Message();
        message.what=4;
        message.arg1=0;
        activity.handler.sendMessage(message);
        // Returning true marks the child click as handled.
        return true;
    }
}
