/*
 * Supplies section names to an AdapterView, one single-line TextView per row that ends in an
 * ellipsis when the name is too long. setSections replaces the copied list and redraws the rows.
 * Each row view also carries its SectionInfo as its tag.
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
import com.mirodor.classmate.zuoyeben.model.SectionInfo;

import java.util.ArrayList;
import java.util.List;

public final class SectionAdapter extends BaseAdapter {
    private List<SectionInfo> sections = new ArrayList();
    private Context context;

    public SectionAdapter(List<SectionInfo> sections, Context context) {
        // The given list is copied, so later changes to it appear only after they are passed to
        // setSections.
        this.sections.addAll(sections);
        this.context = context;
    }

    public final void setSections(List<SectionInfo> sections) {
        this.sections.clear();
        this.sections.addAll(sections);
        notifyDataSetChanged();
    }

    @Override
    public final int getCount() {
        return sections.size();
    }

    @Override
    public final Object getItem(int position) {
        return sections.get(position);
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        SectionInfo section = sections.get(position);
        // convertView is ignored, so a new TextView is built on every call.
        TextView textView = new TextView(context);
        textView.setSingleLine(true);
        textView.setEllipsize(TextUtils.TruncateAt.END);

        // A section id of "-1" or an empty id is shown with the all-sections label instead of the
        // section's name.
        if (section.getSectionId().equals("-1") || section.getSectionId().equals("")) {
            textView.setText(context.getString(R.string.all_section));
        } else {
            textView.setText(section.getSectionName());
        }

        textView.setTag(section);
        // getDimension returns pixels, and the one-argument setTextSize takes sp, hence the pxToSp
        // conversion.
        float textSize = context.getResources().getDimension(R.dimen.home_subject_text_size);
        textView.setTextSize(AppUtils.pxToSp(context, textSize));
        return textView;
    }
}
