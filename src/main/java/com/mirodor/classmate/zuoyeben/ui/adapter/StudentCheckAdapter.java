/*
 * Shows a checkable list of student assignments and labels each row with the student's name, found
 * by matching ids against a separate StudentInfo list. Check states live in a static map keyed by
 * row position, and every constructor call replaces that map, so getCheckedStates reports the map
 * of the most recently built adapter. checkAll, uncheckAll and setData rebuild the map with one
 * entry per position and then refresh the list. getView relies on that when it reads each row's
 * state.
 */
package com.mirodor.classmate.zuoyeben.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import com.mirodor.classmate.zuoyeben.R;
import com.mirodor.classmate.zuoyeben.model.StudentAssignment;
import com.mirodor.classmate.zuoyeben.model.StudentInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class StudentCheckAdapter extends BaseAdapter {
    private Context context = null;
    /**
     * Static, so it is shared across all instances; its keys run from 0 to the number of students
     * minus one.
     */
    private static HashMap<Integer, Boolean> checkedStates = null;
    private List<StudentAssignment> students = new ArrayList<>();
    private List<StudentInfo> works;

    public StudentCheckAdapter(Context context, List<StudentAssignment> students,List<StudentInfo> works) {
        this.students.addAll(students);
        this.works = new ArrayList<>();
        this.works.addAll(works);
        this.context = context;
        checkedStates = new HashMap<>();
        // Must come after students is filled, because it adds one false entry per student.
        initCheckStates();
    }
    public static HashMap<Integer, Boolean> getCheckedStates() {
        return checkedStates;
    }
    private void initCheckStates() {
        for (int i = 0; i < students.size(); i++) {
            checkedStates.put(i, false);
        }
    }

    public void checkAll() {
        checkedStates.clear();
        for (int i = 0; i < students.size(); i++) {
            checkedStates.put(i, true);
        }
        notifyDataSetChanged();
    }

    public void setData(List<StudentAssignment> studentAssignments,List<StudentInfo> works) {
        students.clear();
        students.addAll(studentAssignments);
        this.works.clear();
        this.works.addAll(works);
        // Cleared before refilling, so positions past the end of a shorter new list do not linger.
        checkedStates.clear();
        initCheckStates();
        notifyDataSetChanged();
    }

    public void uncheckAll() {
        checkedStates.clear();
        for (int i = 0; i < students.size(); i++) {
            checkedStates.put(i, false);
        }
        notifyDataSetChanged();
    }

    /**
     * Returns the internal list itself, so changes made through it affect the rows directly.
     */
    public List<StudentAssignment> getStudents() {
        return students;
    }
    @Override
    public int getCount() {
        return students.size();
    }

    @Override
    public Object getItem(int position) {
        return students.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        StudentCheckHolder holder;
        if (view==null){
            view=LayoutInflater.from(context).inflate(R.layout.view_item_student_choice2,null);
            holder = new StudentCheckHolder();
            holder.cbName = (CheckedTextView)view.findViewById(R.id.tv_visc_stuName);
            view.setTag(holder);
        } else{
            holder = (StudentCheckHolder)view.getTag();
        }
        boolean value = checkedStates.get(position);
        holder.cbName.setChecked(value);
        StudentAssignment student = students.get(position);
        view.setTag(R.id.tv_visc_stuName, student);
        CheckedTextView child = holder.cbName;

        //look up the student's name by id
        String stuId = student.getStuId();
        String stuName = "";
        // Scans in order: the first StudentInfo whose student id equals the assignment's stuId
        // supplies the name, and with no match the row shows an empty name. For example, stuId
        // "12" shows the name of the first work with id "12".
        for (StudentInfo aWork : works)
        {
            if (aWork.getStudentId().equals(stuId))
            {
                stuName = aWork.getStudentName();
                break;
            }
        }
        child.setText(stuName);
        return view;
    }
}
