package com.mirodor.classmate.zuoyeben.model;

import android.content.ContentValues;

/**
 * The default constructor starts every field as "".
 */
public final class SubjectInfo {
	private String userId;
	private String subjectId;
	private String subjectName;

	public SubjectInfo() {
		userId = "";
		subjectId = "";
		subjectName = "";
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
	 * @return the subjectName
	 */
	public String getSubjectName() {
		return subjectName;
	}

	/**
	 * @param subjectName
	 *            the subjectName to set
	 */
	public void setSubjectName(String subjectName) {
		this.subjectName = subjectName;
	}

	/**
	 * 将字段转换为 ContentValues
	 * 
	 * @return ContentValues
	 */
	public ContentValues toContentValues() {
		final ContentValues cv = new ContentValues();
		cv.put("userId", userId);
		cv.put("subjectId", subjectId);
		cv.put("subjectName", subjectName);
		return cv;
	}

	@Override
	public boolean equals(Object o) {
		// Two SubjectInfo objects are equal when subjectId matches, whatever their userId and
		// name. subjectId must not be null on this object.
		if (o instanceof SubjectInfo) {
			SubjectInfo s = (SubjectInfo) o;
			return subjectId.equals(s.subjectId);
		}
		// Any other type, including null, falls back to Object.equals, which is false for
		// everything except this same instance.
		return super.equals(o);
	}

	@Override
	public int hashCode() {
		// Consistent with equals: based on subjectId only.
		return subjectId == null ? 0 : subjectId.hashCode();
	}

	@Override
	public String toString() {
		// Prints the subject name only, so string displays show no id.
		return subjectName;
	}

}
