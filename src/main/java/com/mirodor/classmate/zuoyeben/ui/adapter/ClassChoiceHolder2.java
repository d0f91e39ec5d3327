package com.mirodor.classmate.zuoyeben.ui.adapter;

import android.widget.TextView;

/**
 * 班级列表元素的辅助类
 */
final class ClassChoiceHolder2 {
	
	/**
	 * 班级名称与入学年份的布局
	 */
	TextView classAndEntranceView;
	
	/**
	 * 学校名称
	 */
	TextView schoolNameView;
}
