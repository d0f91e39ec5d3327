package com.mirodor.classmate.zuoyeben.model;

import android.content.ContentValues;

import java.util.ArrayList;
import java.util.List;

public final class TextbookInfo {
	private String userId;
	private String schoolId;
	private String schoolName;
	private String textbookId;
	private String textbookName;
	private String subjectId;
	private List<Chapter> items;

	/**
	 * 初始化一些基本属性
	 */
	public TextbookInfo() {
		userId = "";
		schoolId = "";
		schoolName = "";
		textbookId = "";
		textbookName = "";
		subjectId = "";
		// The chapter list starts empty rather than null.
		items = new ArrayList<Chapter>();
	}

	/**
	 * @return the userId
	 */
	public String getUserId() {
		return userId;
	}

	/**
	 * @param userId
	 *            the userId to set
	 */
	public void setUserId(String userId) {
		this.userId = userId;
	}

	/**
	 * @return the schoolId
	 */
	public String getSchoolId() {
		return schoolId;
	}

	/**
	 * @param schoolId
	 *            the schoolId to set
	 */
	public void setSchoolId(String schoolId) {
		this.schoolId = schoolId;
	}

	/**
	 * @return the schoolName
	 */
	public String getSchoolName() {
		return schoolName;
	}

	/**
	 * @param schoolName
	 *            the schoolName to set
	 */
	public void setSchoolName(String schoolName) {
		this.schoolName = schoolName;
	}

	/**
	 * @return the textbookId
	 */
	public String getTextbookId() {
		return textbookId;
	}

	/**
	 * @param textbookId
	 *            the textbookId to set
	 */
	public void setTextbookId(String textbookId) {
		this.textbookId = textbookId;
	}

	/**
	 * @return the textbookName
	 */
	public String getTextbookName() {
		return textbookName;
	}

	/**
	 * @param textbookName
	 *            the textbookName to set
	 */
	public void setTextbookName(String textbookName) {
		this.textbookName = textbookName;
	}

	/**
	 * @return the subjectId
	 */
	public String getSubjectId() {
		return subjectId;
	}

	/**
	 * @param subjectId
	 *            the subjectId to set
	 */
	public void setSubjectId(String subjectId) {
		this.subjectId = subjectId;
	}

	/**
	 * 将字段转换为 ContentValues
	 * 
	 * @return ContentValues
	 */
	public ContentValues toContentValues() {
		// Only the six String fields are written; the chapter list is not part of the row.
		final ContentValues cv = new ContentValues();
		cv.put("userId", userId);
		cv.put("schoolId", schoolId);
		cv.put("schoolName", schoolName);
		cv.put("textbookId", textbookId);
		cv.put("textbookName", textbookName);
		cv.put("subjectId", subjectId);
		return cv;
	}

	@Override
	public String toString() {
		// Prints the textbook name only.
		return textbookName;
	}
}
