/*
 * Lists TextbookInfo entries as single-line text labels for a filter, where an entry with id "-1"
 * or an empty id reads as the "all" choice. The adapter copies the given list into its own, and
 * setSchemas swaps the contents and then refreshes the view.
 */
package com.mirodor.classmate.zuoyeben.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mirodor.classmate.zuoyeben.R;
import com.mirodor.classmate.zuoyeben.common.AppUtils;
import com.mirodor.classmate.zuoyeben.model.TextbookInfo;

import java.util.ArrayList;
import java.util.List;

public final class SchemaFilterAdapter extends BaseAdapter {
    private Context context = null;
    private List<TextbookInfo> schemas = new ArrayList<>();

    public SchemaFilterAdapter(List<TextbookInfo> schemas, Context context) {
        this.schemas.addAll(schemas);
        this.context = context;
    }

    public void setSchemas(List<TextbookInfo> schemas) {
        this.schemas.clear();
        this.schemas.addAll(schemas);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return schemas.size();
    }

    @Override
    public Object getItem(int position) {
        return schemas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        TextbookInfo schema = schemas.get(position);
        // A new TextView is built on every call and the offered recycled view is ignored, so there
        // is no holder; the TextbookInfo itself becomes the label's tag.
        TextView label = new TextView(context);
        label.setSingleLine(true);
        label.setEllipsize(TextUtils.TruncateAt.END);
        // For example, id "-1" or "" shows the all_schema string, while id "3" shows that
        // textbook's name.
        String schemaNameStr = schema.getTextbookId().equals("-1")||schema.getTextbookId().equals("")?context.getString(R.string.all_schema):schema.getTextbookName();
        label.setText(schemaNameStr);
        label.setTag(schema);
        // getDimension returns pixels, but setTextSize(float) expects sp, so the value passes
        // through AppUtils.pxToSp.
        float dim = context.getResources().getDimension(R.dimen.home_subject_text_size);
        label.setTextSize(AppUtils.pxToSp(context, dim));
        return label;
    }
}
