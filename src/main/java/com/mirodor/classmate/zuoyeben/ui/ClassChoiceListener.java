/*
 * Handles picking a teacher in the teacher choice dialog. The Teacher is read from the row tag
 * keyed by the item layout id. Only when its id differs from the current one does it become
 * selectedTeacher, refresh the header and post a resource re-filter (what=4, arg1=2). The dialog
 * is dismissed in both cases.
 */
package com.mirodor.classmate.zuoyeben.ui;

import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import com.mirodor.classmate.zuoyeben.R;
import com.mirodor.classmate.zuoyeben.model.Teacher;

final class ClassChoiceListener implements AdapterView.OnItemClickListener {
    final NBHomeActivity activity;

    ClassChoiceListener(NBHomeActivity activity) {
        this.activity = activity;
    }

    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Teacher teacher = ((Teacher) view.getTag(R.layout.view_item_class_choice));
        if (teacher.getTeacherId() != this.activity.selectedTeacher.getTeacherId()) {
            this.activity.selectedTeacher = teacher;
            this.activity.refreshHeader();
            Message localMessage = new Message();
            localMessage.what = 4;
            localMessage.arg1 = 2;
            this.activity.handler.sendMessage(localMessage);
        }
        this.activity.teacherChoiceDialog.dismiss();
    }
}
