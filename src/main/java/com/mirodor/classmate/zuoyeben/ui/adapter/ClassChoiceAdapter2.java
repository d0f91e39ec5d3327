/*
 * Lists ClassInfo entries, each showing a class line and a school name. Row views are reused
 * through a ClassChoiceHolder2 kept as the view's plain tag, and setItems replaces the copied list
 * and refreshes.
 */
package com.mirodor.classmate.zuoyeben.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mirodor.classmate.zuoyeben.R;
import com.mirodor.classmate.zuoyeben.model.ClassInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 班级选择列表的适配器
 */
public final class ClassChoiceAdapter2 extends BaseAdapter {

	/**
	 * 条目数据
	 */
	private List<ClassInfo> items;
	
	/**
	 * 当前上下文
	 */
	private Context context;

	/**
	 * 构造器
	 * 
	 * @param context 当前的上下文
	 * @param items 条目数据
	 */
	public ClassChoiceAdapter2(Context context, List<ClassInfo> items) {
		this.items = new ArrayList<ClassInfo>();
		this.items.addAll(items);
		this.context = context;
	}

	/**
	 * 修改条目数据
	 * 
	 * @param items 条目数据
	 */
	public void setItems(List<ClassInfo> items) {
		this.items.clear();
		this.items.addAll(items);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ClassChoiceHolder2 holder = null;
		// A view is inflated only when there is no recycled one, so every reused row already
		// carries its holder tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.view_item_class_choice, null);
			holder = new ClassChoiceHolder2();
			holder.classAndEntranceView = (TextView) convertView.findViewById(R.id.tv_vicc_classAndEntrance);
			holder.schoolNameView = (TextView) convertView.findViewById(R.id.tv_vicc_schoolName);
			
			convertView.setTag(holder);
		} else {
			holder = (ClassChoiceHolder2) convertView.getTag();
		}
		ClassInfo classInfo = items.get(position);
		// Class id "0" shows only the name. Other classes append, after two spaces and in
		// parentheses, the entrance year followed by the year_and_entrance string: name A and year
		// Y give "A  (Y", then that string, then ")". Comparing against the literal means a null
		// classId takes the else branch instead of throwing.
		if ("0".equals(classInfo.getClassId())) {
			holder.classAndEntranceView.setText(classInfo.getClassName());
		} else {
			String classAndEntrance = classInfo.getClassName()
					+ "  (" + classInfo.getEntranceYear() + context.getString(R.string.year_and_entrance) + ")";
			holder.classAndEntranceView.setText(classAndEntrance);
		}
		holder.schoolNameView.setText(classInfo.getSchoolName());
		return convertView;
	}

}
