package com.mirodor.classmate.zuoyeben.model;

import android.content.ContentValues;

/**
 * Ids are kept as strings. There is no equals override, so two instances match only if they are
 * the same object.
 */
public final class SectionInfo {
	private String sectionId;
	private String chapterId;
	private String sectionName;
	private String userId;

	/**
	 * Ids default to "0" and the name and userId to "", so toContentValues writes no null unless a
	 * setter passed one.
	 */
	public SectionInfo() {
		sectionId = "0";
		chapterId = "0";
		sectionName = "";
		userId = "";
	}

	/**
	 * @return the sectionId
	 */
	public String getSectionId() {
		return sectionId;
	}

	/**
	 * @param sectionId
	 *            the sectionId to set
	 */
	public void setSectionId(String sectionId) {
		this.sectionId = sectionId;
	}

	/**
	 * @return the chapterId
	 */
	public String getChapterId() {
		return chapterId;
	}

	/**
	 * @param chapterId
	 *            the chapterId to set
	 */
	public void setChapterId(String chapterId) {
		this.chapterId = chapterId;
	}

	/**
	 * @return the sectionName
	 */
	public String getSectionName() {
		return sectionName;
	}

	/**
	 * @param sectionName
	 *            the sectionName to set
	 */
	public void setSectionName(String sectionName) {
		this.sectionName = sectionName;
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
	 * 将字段转换为 ContentValues
	 * 
	 * @return ContentValues
	 */
	public ContentValues toContentValues() {
		final ContentValues cv = new ContentValues();
		cv.put("chapterId", chapterId);
		cv.put("sectionId", sectionId);
		cv.put("sectionName", sectionName);
		cv.put("userId", userId);
		return cv;
	}
}
