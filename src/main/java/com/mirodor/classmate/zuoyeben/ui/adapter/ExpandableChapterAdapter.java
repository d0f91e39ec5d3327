/*
 * Feeds a two-level expandable menu in which chapters are the groups. Each group's children are
 * the sections whose chapterId equals that chapter's id, found by scanning the whole section list
 * on every call. Both lists are copied in the constructor and replaced together by updateData.
 * Views are built fresh each time with white text and with sizes and left padding from dimension
 * resources, and each view is tagged with its Chapter or SectionInfo.
 */
package com.mirodor.classmate.zuoyeben.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.mirodor.classmate.zuoyeben.R;
import com.mirodor.classmate.zuoyeben.common.AppUtils;
import com.mirodor.classmate.zuoyeben.model.Chapter;
import com.mirodor.classmate.zuoyeben.model.SectionInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 二级——手风琴列表的适配器
 */
public final class ExpandableChapterAdapter extends BaseExpandableListAdapter {

	/**
	 * 一级目录的条目（章节）
	 */
	private List<Chapter> groups;

	/**
	 * 二级节点的条目（小节）
	 */
	private List<SectionInfo> childItems;

	/**
	 * 当前的上下文
	 */
	private Context context;

	/**
	 * Default constructor
	 * 
	 * @param titles 章节的列表
	 * @param children 小节的列表
	 * @param context 当前的上下文
	 */
	public ExpandableChapterAdapter(List<Chapter> titles, List<SectionInfo> children, Context context) {
		groups = new ArrayList<Chapter>();
		groups.addAll(titles);
		childItems = new ArrayList<SectionInfo>();
		childItems.addAll(children);
		this.context = context;
	}

	/**
	 * 从所有小节中筛选出与该章节对应的小节数据
	 * 
	 * @param chapterId 需要筛选的章节
	 * @return 属于该章节的小节
	 */
	private List<SectionInfo> filterChildren(String chapterId) {
		// Keeps the order of childItems. Sections whose chapterId matches no group are never
		// shown, and an empty result gives a group with no children.
		List<SectionInfo> fSections = new ArrayList<SectionInfo>();
		for (SectionInfo section : childItems) {
			if (section.getChapterId().equals(chapterId)) {
				fSections.add(section);
			}
		}
		return fSections;
	}

	/**
	 * 更新菜单
	 * 
	 * @param menuTitles	章节的列表
	 * @param menuChildren	小节的列表
	 */
	public void updateData(List<Chapter> menuTitles, List<SectionInfo> menuChildren) {
		// Both lists are swapped before the single notify, so the view never pairs the new
		// chapters with the old sections.
		groups.clear();
		groups.addAll(menuTitles);
		childItems.clear();
		childItems.addAll(menuChildren);
		notifyDataSetChanged();
	}
	
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Child positions refer to the filtered list: if sections s1, s2, s3 have chapter ids A,
		// B, A, child 1 of group A is s3.
		Chapter chapter = groups.get(groupPosition);
		List<SectionInfo> fSections = filterChildren(chapter.getChapterId());
		return fSections.get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are positions within a group, so they repeat across groups and shift when the data
		// changes; hasStableIds reports false to match.
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		Chapter chapter = groups.get(groupPosition);
		List<SectionInfo> fSections = filterChildren(chapter.getChapterId());
		
		TextView tv = new TextView(context);
		tv.setTextColor(Color.WHITE);
		tv.setSingleLine(true);
		tv.setEllipsize(TextUtils.TruncateAt.END);
		float dimension = context.getResources().getDimension(R.dimen.home_item_section_text_size);
		tv.setTextSize(AppUtils.pxToSp(context, dimension));
		
		int paddingLeft = (int) context.getResources().getDimension(R.dimen.home_item_section_tv_left_padding);
		// Top and bottom padding is 3 dp converted to pixels, while the left padding is already in
		// pixels from the resource.
		int paddingBottom = AppUtils.dipToPx(context, 3);
		tv.setPadding(paddingLeft, paddingBottom, 0, paddingBottom);
		
		final SectionInfo sectionInfo = fSections.get(childPosition);
		tv.setText(sectionInfo.getSectionName());
		tv.setTag(sectionInfo);
		return tv;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		Chapter chapter = groups.get(groupPosition);
		List<SectionInfo> fSections = filterChildren(chapter.getChapterId());
		return fSections.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		// Returns the group's filtered section list, not the Chapter; the Chapter is reachable
		// only through the group view's tag.
		Chapter chapter = groups.get(groupPosition);
		List<SectionInfo> sections = filterChildren(chapter.getChapterId());
		return sections;
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		final TextView tv = new TextView(context);
		final Chapter chapter = groups.get(groupPosition);
		String string = "";
		// Chapter id "0" gets the others label and "-1" the all-chapters label; any other id shows
		// its own name.
		if (chapter.getChapterId().equals("0")) {
			string = context.getString(R.string.others);
		} else if (chapter.getChapterId().equals("-1")) {
			string = context.getString(R.string.all_chapter2);
		} else {
			string = chapter.getChapterName();
		}
		tv.setText(string);
		tv.setTag(chapter);
		tv.setSingleLine(true);
		tv.setEllipsize(TextUtils.TruncateAt.END);
		float dimension = context.getResources().getDimension(R.dimen.home_item_chapter_text_size);
		tv.setTextSize(AppUtils.pxToSp(context, dimension));
		tv.setTextColor(Color.WHITE);
		
		int paddingLeft = (int) context.getResources().getDimension(R.dimen.home_item_chapter_tv_left_padding);
		// Groups use 5 dp vertical padding, against 3 dp for sections, and a left padding resource
		// of their own.
		int paddingBottom = AppUtils.dipToPx(context, 5);
		tv.setPadding(paddingLeft, paddingBottom, 0, paddingBottom);
		tv.setTag(chapter);
		return tv;
	}

	@Override
	public boolean hasStableIds() {
		// false because group and child ids are plain positions.
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
