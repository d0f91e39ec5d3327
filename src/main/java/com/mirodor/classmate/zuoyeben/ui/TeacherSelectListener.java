/*
 * Handles picking a class in the class choice dialog. When the chosen class differs from classId,
 * the session's previous class loses its default flag and the new class gains it, and both changes
 * are written to the data store. It then rebuilds the teacher list with a leading all-teachers
 * entry, selects that entry and shows or hides the teacher button. Finally it posts what=4/arg1=3
 * so the handler refreshes the header and reloads resources. The dialog is dismissed in both
 * cases.
 */
package com.mirodor.classmate.zuoyeben.ui;

import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import com.mirodor.classmate.zuoyeben.R;
import com.mirodor.classmate.zuoyeben.UserSession;
import com.mirodor.classmate.zuoyeben.model.ClassInfo;
import com.mirodor.classmate.zuoyeben.model.Teacher;

import java.util.ArrayList;
import java.util.List;

final class TeacherSelectListener implements AdapterView.OnItemClickListener {
    final NBHomeActivity activity;

    TeacherSelectListener(NBHomeActivity activity) {
        this.activity = activity;
    }

    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes classList directly, so the dialog must list classes in the same order
        // as classList.
        ClassInfo classInfo = this.activity.classList.get(position);
        if (!classInfo.getClassId().equals(this.activity.classId)) {
            ClassInfo previousClass = UserSession.getInstance().getCurrentClass();
            // Class id "0" gets no default-flag write to the data store, either when it is left or
            // when it is chosen.
            if ((previousClass != null) && (!"0".equals(previousClass.getClassId()))) {
                previousClass.setDefault(false);
                this.activity.dataStore.updateClassInfo(previousClass.toContentValues(), previousClass.getUserId(), previousClass.getClassId());
            }
            UserSession.getInstance().setCurrentClass(classInfo);
            if ((classInfo != null) && (!"0".equals(classInfo.getClassId()))) {
                classInfo.setDefault(true);
                this.activity.dataStore.updateClassInfo(classInfo.toContentValues(), classInfo.getUserId(), classInfo.getClassId());
            }
            this.activity.selectedClass = classInfo;
            this.activity.classId = classInfo.getClassId();
            List teachers = new ArrayList();
            // Teacher id 0 is the all-teachers entry. Because it becomes selectedTeacher, picking
            // it again in the teacher dialog compares equal and triggers no re-filter.
            Teacher localTeacher = new Teacher();
            localTeacher.setTeacherId(0);
            localTeacher.setTeacherName(this.activity.getResources().getString(R.string.all_teacher));
            teachers.add(localTeacher);
            teachers.addAll(this.activity.getTeachersForClass());
            // For class "0" the teacher choice button is hidden (8), otherwise it is shown (0).
            if (this.activity.classId.equals("0")) {
                this.activity.teacherChoiceButton.setVisibility(8);
            } else {
                this.activity.teacherChoiceButton.setVisibility(0);
            }
            this.activity.teacherAdapter.setClasses(teachers);
            this.activity.selectedTeacher = localTeacher;
            Message localMessage = new Message();
            localMessage.what = 4;
            localMessage.arg1 = 3;
            this.activity.handler.sendMessage(localMessage);
        }
        this.activity.classChoiceDialog.dismiss();
    }
}
