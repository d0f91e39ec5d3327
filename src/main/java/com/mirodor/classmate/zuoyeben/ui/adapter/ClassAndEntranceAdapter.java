/*
 * Feeds a list of Teacher records to a list view, one row per teacher, showing the teacher's name
 * in the class-choice row layout. The adapter keeps the exact list object it is given, so
 * setClasses and any outside change to that list work on the same data. Rows are reused through a
 * holder kept in each view's plain tag.
 */
package com.mirodor.classmate.zuoyeben.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mirodor.classmate.zuoyeben.R;
import com.mirodor.classmate.zuoyeben.model.Teacher;

import java.util.List;

public final class ClassAndEntranceAdapter extends BaseAdapter {
    /**
     * Kept by reference from the constructor and not copied, so setClasses empties and refills the
     * caller's list.
     */
    private List<Teacher> classes;
    private Context context = null;

    public ClassAndEntranceAdapter(Context context,List<Teacher> classes) {
        this.classes = classes;
        this.context = context;
    }

    public void setClasses(List<Teacher> classes) {
        this.classes.clear();
        this.classes.addAll(classes);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return classes.size();
    }

    @Override
    public Object getItem(int position) {
        return classes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ClassAndEntranceHolder holder;
        if (view==null){
            view=LayoutInflater.from(context).inflate(R.layout.view_item_class_choice,null);
            holder = new ClassAndEntranceHolder();
            holder.tvClassAndEntrance = (TextView)view.findViewById(R.id.tv_vicc_classAndEntrance);
            holder.tvSchool = (TextView)view.findViewById(R.id.tv_vicc_schoolName);
            view.setTag(holder);
        } else{
            holder = (ClassAndEntranceHolder)view.getTag();
        }
        Teacher classAndEntrance=classes.get(position);
        holder.tvClassAndEntrance.setText(classAndEntrance.getTeacherName());
        // The Teacher is stored under a keyed tag so it does not overwrite the holder in the plain
        // tag. The key is a resource id, as keyed tags require.
        view.setTag(R.layout.view_item_class_choice,classAndEntrance);
        return view;
    }
}
