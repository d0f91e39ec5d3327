/*
 * Keeps one chapter group of the ECHomeActivity list expanded and filters errors by that group.
 * syncStatus holds the expanded group's position, or -1 for none. A click on a different group
 * collapses the old one, expands the new one and records its position. The tagged Chapter's id
 * then becomes the chapter filter, with section filter "-1", and message 4 with arg1 0 asks the
 * handler to refilter.
 */
package com.mirodor.classmate.zuoyeben.ui;

import android.os.Message;
import android.view.View;
import android.widget.ExpandableListView;

import com.mirodor.classmate.zuoyeben.model.Chapter;

final class ECHomeGroupClickListener implements ExpandableListView.OnGroupClickListener{
    final ECHomeActivity activity;
    ECHomeGroupClickListener(ECHomeActivity activity){
        this.activity=activity;
    }
    
    @Override
    public final boolean onGroupClick(ExpandableListView arg0, View arg1,
            int arg2, long arg3) {
        // keep at most one group expanded
        if(activity.syncStatus!=-1){
            // Clicking the group that is already open only reselects it and keeps it expanded.
            if(activity.syncStatus==arg2){
                activity.chapterListView.setSelectedGroup(arg2);
            }else{
                activity.chapterListView.collapseGroup(activity.syncStatus);
                activity.chapterListView.expandGroup(arg2);
                activity.chapterListView.setSelectedGroup(arg2);
                activity.syncStatus=arg2;
            }
        }else{
            activity.chapterListView.expandGroup(arg2);
            activity.chapterListView.setSelectedGroup(arg2);
            activity.syncStatus=arg2;
        }
        if(activity.syncStatus!=-1){
            Chapter chapter=(Chapter)arg1.getTag();
            activity.chapterFilter=chapter.getChapterId();
            activity.sectionFilter="-1";
            Message message=new Message();
            message.what=4;
            message.arg1=0;
            activity.handler.sendMessage(message);
        }
        // Returning true stops the list's own expand and collapse handling, which is done above
        // instead.
        return true;
    }
}
