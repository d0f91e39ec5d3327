/*
 * Supplies a single-line chapter menu from a copied list of Chapter objects, building a fresh
 * TextView for each row.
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
import com.mirodor.classmate.zuoyeben.model.Chapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 章节菜单的适配器类, 提供获取章节菜单数据以及管理条目数据的功能.
 */
public final class ChapterAdapter extends BaseAdapter {

	/**
	 * 预存的条目数据
	 */
	private List<Chapter> items;

	/**
	 * 当前上下文
	 */
	private Context context;

	/**
	 * 构造器
	 * 
	 * @param items 预存的条目数据
	 * @param context 当前上下文
	 */
	public ChapterAdapter(List<Chapter> items, Context context) {
		this.items = new ArrayList<Chapter>();
		this.items.addAll(items);
		this.context = context;
	}

	/**
	 * 重置条目数据
	 * 
	 * @param items 条目数据
	 */
	public void setItems(List<Chapter> items) {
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
		Chapter chapter = items.get(position);
		
		// convertView is not reused; each call creates a new TextView, tagged with its Chapter so
		// the Chapter can be read back from the view.
		final TextView tv = new TextView(context);
		tv.setSingleLine(true);
		tv.setEllipsize(TextUtils.TruncateAt.END);
		// Chapter id "-1" or an empty id shows the all-chapters label instead of the chapter name.
		if (chapter.getChapterId().equals("-1") || chapter.getChapterId().equals("")) {
			tv.setText(context.getString(R.string.all_chapter2));
		} else {
			tv.setText(chapter.getChapterName());
		}
		tv.setTag(chapter);
		// getDimension returns pixels while setTextSize(float) takes scaled pixels, so the value
		// goes through AppUtils.pxToSp first.
		float dimension = context.getResources().getDimension(R.dimen.home_subject_text_size);
		tv.setTextSize(AppUtils.pxToSp(context, dimension));
		return tv;
	}

}
