/*
 * Shows a list of StringPair entries as rows. Each row shows the pair's second value in the
 * class-choice layout, with an empty school line. The list is held as given and there is no
 * setter, so the rows change only through the caller's own list.
 */
package com.mirodor.classmate.zuoyeben.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mirodor.classmate.zuoyeben.R;
import com.mirodor.classmate.zuoyeben.model.StringPair;

import java.util.List;

public final class ClassChoiceAdapter extends BaseAdapter{
    private List<StringPair> classes;
    private Context context = null;

    public ClassChoiceAdapter(Context context,List<StringPair> classes) {
        this.classes = classes;
        this.context = context;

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
        ClassChoiceHolder holder;
        // A row is inflated and its views looked up only when no recycled view is offered;
        // otherwise the holder stored in its tag is reused.
        if (view==null){
            view=LayoutInflater.from(context).inflate(R.layout.view_item_class_choice,null);
            holder = new ClassChoiceHolder();
            holder.tvClass = (TextView)view.findViewById(R.id.tv_vicc_classAndEntrance);
            holder.tvSchool = (TextView)view.findViewById(R.id.tv_vicc_schoolName);
            view.setTag(holder);
        } else{
            holder = (ClassChoiceHolder)view.getTag();
        }
        StringPair classAndEntrance=classes.get(position);
        holder.tvClass.setText(classAndEntrance.getSecond());
        // Set to empty on every bind, so the school line is always blank, even on a reused row.
        holder.tvSchool.setText("");
        return view;
    }
}
