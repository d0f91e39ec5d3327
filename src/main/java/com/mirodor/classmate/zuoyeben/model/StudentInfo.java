package com.mirodor.classmate.zuoyeben.model;

import android.content.ContentValues;

/**
 * No equals override, so instances match only if they are the same object.
 */
public final class StudentInfo {
	private String userId;
	private String asmId;
	private String studentId;
	private String studentName;
	private int maxScore;
	private String note;

	public StudentInfo() {
		userId = "";
		asmId = "";
		studentId = "";
		studentName = "";
		// maxScore starts at 5.
		maxScore = 5;
		note = "";
	}

	/**
	 * @return the studentId
	 */
	public String getStudentId() {
		return studentId;
	}

	/**
	 * @param maxScore
	 *            the maxScore to set
	 */
	public void setMaxScore(int maxScore) {
		this.maxScore = maxScore;
	}

	/**
	 * @param asmId
	 *            the asmId to set
	 */
	public void setAsmId(String asmId) {
		this.asmId = asmId;
	}

	/**
	 * @return the studentName
	 */
	public String getStudentName() {
		return studentName;
	}

	/**
	 * @param userId
	 *            the userId to set
	 */
	public void setUserId(String userId) {
		this.userId = userId;
	}

	/**
	 * @return the maxScore
	 */
	public int getMaxScore() {
		return maxScore;
	}

	/**
	 * @param studentId
	 *            the studentId to set
	 */
	public void setStudentId(String studentId) {
		this.studentId = studentId;
	}

	/**
	 * @return the note
	 */
	public String getNote() {
		return note;
	}

	/**
	 * @param studentName
	 *            the studentName to set
	 */
	public void setStudentName(String studentName) {
		this.studentName = studentName;
	}

	/**
	 * 将字段转换为 ContentValues
	 * 
	 * @return ContentValues
	 */
	public ContentValues toContentValues() {
		// Only userId, asmId, studentId and studentName are written. maxScore and note are not
		// part of the row.
		final ContentValues cv = new ContentValues();
		cv.put("userId", userId);
		cv.put("asmId", asmId);
		cv.put("studentId", studentId);
		cv.put("studentName", studentName);
		return cv;
	}

	/**
	 * @param note
	 *            the note to set
	 */
	public void setNote(String note) {
		this.note = note;
	}

	@Override
	public String toString() {
		// A fresh instance prints "|" because both parts start empty.
		return asmId + "|" + studentName;
	}
}
