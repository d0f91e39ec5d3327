/*
 * Lists student assignments as checkable names, looking up each name by student id in a separate
 * StudentInfo list. Check state lives in a static map from row position to Boolean that every
 * constructor replaces, so the adapter built last owns it, and getCheckedStates reads that one.
 * selectAll, clearSelection and setData rewrite the map for every current row and refresh the
 * list, while getView only reads it.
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

/*
 * 选择学生的适配器
 */
public final class StudentChoiceAdapter2 extends BaseAdapter {
	/**
	 * Keyed by position, so the map needs an entry for every index below items.size(); getView
	 * unboxes the value and would throw on a missing key.
	 */
	private static HashMap<Integer, Boolean> checkedStates;
	private List<StudentAssignment> items;// 学生作业,将要被设置的内容
	private List<StudentInfo> choices;// 学生选择信息.用来更加StudentId找出对应的学生名字.因为学生的名字在这里
	private Context context;

	/**
	 * @param context
	 *            上下文
	 * @param studentAssignments
	 *            学生作业列表
	 * @param choices
	 *            学生选择的信息,用于设置UI上的学生名字
	 */
	public StudentChoiceAdapter2(Context context,
			List<StudentAssignment> studentAssignments,
			List<StudentInfo> choices) {
		items = new ArrayList<StudentAssignment>();
		items.addAll(studentAssignments);
		
		this.choices = new ArrayList<StudentInfo>();
		this.choices.addAll(choices);
		this.context = context;
		checkedStates = new HashMap<Integer, Boolean>();
		initCheckedStates();
	}

	public static HashMap<Integer, Boolean> getCheckedStates() {
		return checkedStates;
	}

	// 把每个条目对应有选择的状态设置为false
	private void initCheckedStates() {
		for (int i = 0; i < items.size(); i++) {
			checkedStates.put(i, false);
		}
	}

	// 全选
	public final void selectAll() {
		// Clearing first drops entries for positions beyond the current row count.
		checkedStates.clear();
		for (int i = 0; i < items.size(); i++) {
			checkedStates.put(i, true);
		}
		notifyDataSetChanged();
	}

	/**
	 * 设置数据
	 * 
	 * @param questions
	 *            学生的作业
	 * @param choices
	 *            学生选择的列表
	 */
	public final void setData(List<StudentAssignment> questions,
			List<StudentInfo> choices) {
		// 全部清除資料
		this.items.clear();
		
		this.items.addAll(questions);
		this.choices.clear();
		this.choices.addAll(choices);
		
		// 重新设置条目的选择状态
		checkedStates.clear();
		// The map is rebuilt only after the new items are in place, so it ends with exactly one
		// false entry per new row.
		initCheckedStates();
		notifyDataSetChanged();
	}

	// 清空选择
	public final void clearSelection() {
		checkedStates.clear();
		for (int i = 0; i < items.size(); i++) {
			checkedStates.put(i, false);
		}
		notifyDataSetChanged();
	}
	
	// 获取作业列表
	public final List<StudentAssignment> getItems() {
		return items;
	}
	
	@Override
	public final int getCount() {
		return items.size();
	}

	@Override
	public final Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		StudentChoiceHolder2 viewHolder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.view_item_student_choice2, null);
			viewHolder = new StudentChoiceHolder2();

			viewHolder.nameView = (CheckedTextView) convertView.findViewById(R.id.tv_visc_stuName);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (StudentChoiceHolder2) convertView.getTag();
		}

		// 设置对应的条目选择状态,做到复用
		boolean isEnabled = checkedStates.get(position);
		viewHolder.nameView.setChecked(isEnabled);

		// 设置对应的标识
		StudentAssignment item = items.get(position);
		// The StudentAssignment is stored under the name view's id, beside the holder kept as the
		// plain tag, so the row carries both.
		convertView.setTag(R.id.tv_visc_stuName, item);
		
		// 根据id找到这个学生的名字
		final CheckedTextView nameView = viewHolder.nameView;
		final String stuId = item.getStuId();
		String name = "";
		// A linear search where the first match wins; a student id with no match leaves the name
		// empty. Example: stuId "s2" with choices s1 and s2 shows the second student's name.
		for (StudentInfo student : choices) {
			if(student.getStudentId().equals(stuId)){
				name = student.getStudentName();
				break;
			}
		}
		nameView.setText(name);

		return convertView;
	}
}
