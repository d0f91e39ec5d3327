/*
 * Lists SubjectInfo entries as single-line text labels for a filter, where a subject with id "0"
 * or an empty id reads as the "all" choice. The adapter keeps its own copy of the entries, and
 * setSubjects replaces them and then refreshes the view.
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
import com.mirodor.classmate.zuoyeben.model.SubjectInfo;

import java.util.ArrayList;
import java.util.List;

public final class SubjectFilterAdapter extends BaseAdapter {
    private Context context = null;
    private List<SubjectInfo> subjects = new ArrayList<>();

    public SubjectFilterAdapter(List<SubjectInfo> subjects,Context context) {
        this.subjects.addAll(subjects);
        this.context = context;
    }

    public void setSubjects(List<SubjectInfo> subjects) {

        this.subjects.clear();
        this.subjects.addAll(subjects);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return subjects.size();
    }

    @Override
    public Object getItem(int position) {
        return subjects.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        SubjectInfo subject = subjects.get(position);
        // A new TextView is made for every row and the offered recycled view is not used; the
        // SubjectInfo is stored as the label's tag.
        TextView label = new TextView(context);
        label.setSingleLine(true);
        label.setEllipsize(TextUtils.TruncateAt.END);
        // For example, id "0" shows the all_subject string and id "5" shows that subject's name.
        // The "all" id here is "0", not the "-1" used for textbooks.
        String subjectNameStr = subject.getSubjectId().equals("0")||subject.getSubjectId().equals("")?context.getString(R.string.all_subject):subject.getSubjectName();
        label.setText(subjectNameStr);
        label.setTag(subject);
        float dim = context.getResources().getDimension(R.dimen.home_subject_text_size);
        label.setTextSize(AppUtils.pxToSp(context, dim));
        return label;
    }
}
