/*
 * Supplies remark choices to an AdapterView, showing each Item's text in one TextView per row. The
 * adapter copies the given list once and offers no way to change it afterwards. Recycled row views
 * are reused through a RemarkChoiceHolder kept in the view's tag.
 */
package com.mirodor.classmate.zuoyeben.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mirodor.classmate.zuoyeben.R;
import com.mirodor.classmate.zuoyeben.model.Item;

import java.util.ArrayList;
import java.util.List;

public final class RemarkChoiceAdapter extends BaseAdapter {
    private List<Item> items = new ArrayList();
    private Context context;

    public RemarkChoiceAdapter(Context context, List<Item> list) {
        // Because the list is copied, later changes to the caller's list do not reach the adapter.
        this.items.addAll(list);
        this.context = context;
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
        RemarkChoiceHolder holder;
        // A new row is inflated only when no recycled view is offered; otherwise the holder stored
        // in its tag saves the findViewById lookup.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.view_item_remark_choice2, null);
            holder = new RemarkChoiceHolder();
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_virc_name);
            convertView.setTag(holder);
        } else {
            holder = (RemarkChoiceHolder) convertView.getTag();
        }

        Item item = items.get(position);
        holder.nameView.setText(item.getText());
        return convertView;
    }
}
