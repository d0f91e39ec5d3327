package com.mirodor.classmate.zuoyeben.model;

import android.content.ContentValues;

/**
 * One row per pairing of an assignment with a student. Identity is the four ids assignmentId,
 * userId, classId and stuId.
 */
public final class StudentAssignment {
	private String beginSubmitTime;
	private String statusId;
	private String beginSendbackTime;
	private String cycleCount;
	private String endSendbackTime;
	private String assignTime;
	private String endAnswerTime;
	private String stuId;
	private String endSubmitTime;
	private String fileUrl;
	private String beginAnswerTime;
	private String assignmentId;
	private String classId;
	private String userId;
	private String assignmentName;

	/**
	 * Ids and times default to "0", and assignmentName to "".
	 */
	public StudentAssignment() {
		beginSubmitTime = "0";
		statusId = "0";
		beginSendbackTime = "0";
		cycleCount = "0";
		endSendbackTime = "0";
		assignTime = "0";
		endAnswerTime = "0";
		stuId = "0";
		endSubmitTime = "0";
		fileUrl = "0";
		beginAnswerTime = "0";
		assignmentId = "0";
		classId = "0";
		userId = "0";
		assignmentName = "";
	}

	/**
	 * @return the beginSubmitTime
	 */
	public String getBeginSubmitTime() {
		return beginSubmitTime;
	}

	/**
	 * @param beginSubmitTime
	 *            the beginSubmitTime to set
	 */
	public void setBeginSubmitTime(String beginSubmitTime) {
		this.beginSubmitTime = beginSubmitTime;
	}

	/**
	 * @return the statusId
	 */
	public String getStatusId() {
		return statusId;
	}

	/**
	 * @param statusId
	 *            the statusId to set
	 */
	public void setStatusId(String statusId) {
		this.statusId = statusId;
	}

	/**
	 * @return the beginSendbackTime
	 */
	public String getBeginSendbackTime() {
		return beginSendbackTime;
	}

	/**
	 * @param beginSendbackTime
	 *            the beginSendbackTime to set
	 */
	public void setBeginSendbackTime(String beginSendbackTime) {
		this.beginSendbackTime = beginSendbackTime;
	}

	/**
	 * @return the cycleCount
	 */
	public String getCycleCount() {
		return cycleCount;
	}

	/**
	 * @param cycleCount
	 *            the cycleCount to set
	 */
	public void setCycleCount(String cycleCount) {
		this.cycleCount = cycleCount;
	}

	/**
	 * @return the endSendbackTime
	 */
	public String getEndSendbackTime() {
		return endSendbackTime;
	}

	/**
	 * @param endSendbackTime
	 *            the endSendbackTime to set
	 */
	public void setEndSendbackTime(String endSendbackTime) {
		this.endSendbackTime = endSendbackTime;
	}

	/**
	 * @return the assignTime
	 */
	public String getAssignTime() {
		return assignTime;
	}

	/**
	 * @param assignTime
	 *            the assignTime to set
	 */
	public void setAssignTime(String assignTime) {
		this.assignTime = assignTime;
	}

	/**
	 * @return the endAnswerTime
	 */
	public String getEndAnswerTime() {
		return endAnswerTime;
	}

	/**
	 * @param endAnswerTime
	 *            the endAnswerTime to set
	 */
	public void setEndAnswerTime(String endAnswerTime) {
		this.endAnswerTime = endAnswerTime;
	}

	/**
	 * @return the stuId
	 */
	public String getStuId() {
		return stuId;
	}

	/**
	 * @param stuId
	 *            the stuId to set
	 */
	public void setStuId(String stuId) {
		this.stuId = stuId;
	}

	/**
	 * @return the endSubmitTime
	 */
	public String getEndSubmitTime() {
		return endSubmitTime;
	}

	/**
	 * @param endSubmitTime
	 *            the endSubmitTime to set
	 */
	public void setEndSubmitTime(String endSubmitTime) {
		this.endSubmitTime = endSubmitTime;
	}

	/**
	 * @return the fileUrl
	 */
	public String getFileUrl() {
		return fileUrl;
	}

	/**
	 * @param fileUrl
	 *            the fileUrl to set
	 */
	public void setFileUrl(String fileUrl) {
		this.fileUrl = fileUrl;
	}

	/**
	 * @return the beginAnswerTime
	 */
	public String getBeginAnswerTime() {
		return beginAnswerTime;
	}

	/**
	 * @param beginAnswerTime
	 *            the beginAnswerTime to set
	 */
	public void setBeginAnswerTime(String beginAnswerTime) {
		this.beginAnswerTime = beginAnswerTime;
	}

	/**
	 * @return the assignmentId
	 */
	public String getAssignmentId() {
		return assignmentId;
	}

	/**
	 * @param assignmentId
	 *            the assignmentId to set
	 */
	public void setAssignmentId(String assignmentId) {
		this.assignmentId = assignmentId;
	}

	/**
	 * @return the classId
	 */
	public String getClassId() {
		return classId;
	}

	/**
	 * @param classId
	 *            the classId to set
	 */
	public void setClassId(String classId) {
		this.classId = classId;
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
	 * @return the assignmentName
	 */
	public String getAssignmentName() {
		return assignmentName;
	}

	/**
	 * @param assignmentName
	 *            the assignmentName to set
	 */
	public void setAssignmentName(final String assignmentName) {
		this.assignmentName = assignmentName;
	}

	@Override
	public boolean equals(final Object o) {
		if (this == o) {
			return true;
		}
		if (o == null) {
			return false;
		}
		if (!(o instanceof StudentAssignment)) {
			return false;
		}
		final StudentAssignment stuassignment = (StudentAssignment) o;
		// Uses String.equals on this object's fields, so a null field here throws
		// NullPointerException. A null field on the other object just yields false.
		return assignmentId.equals(stuassignment.assignmentId)
				&& userId.equals(stuassignment.userId)
				&& classId.equals(stuassignment.classId)
				&& stuId.equals(stuassignment.stuId);
	}

	@Override
	public int hashCode() {
		// Uses the same four fields as equals, so equal objects share a hash. If either method
		// changes which fields it uses, HashMap and HashSet lookups stop matching.
		int hash = 17;
		hash = 31 * hash + assignmentId.hashCode();
		hash = 31 * hash + userId.hashCode();
		hash = 31 * hash + classId.hashCode();
		hash = 31 * hash + stuId.hashCode();
		return hash;
	}

	/**
	 * 将字段转换为 ContentValues
	 * 
	 * @return ContentValues
	 */
	public ContentValues toContentValues() {
		// Writes all 15 fields, with keys equal to the field names.
		final ContentValues cv = new ContentValues();
		cv.put("beginSubmitTime", beginSubmitTime);
		cv.put("statusId", statusId);
		cv.put("beginSendbackTime", beginSendbackTime);
		cv.put("cycleCount", cycleCount);
		cv.put("endSendbackTime", endSendbackTime);
		cv.put("assignTime", assignTime);
		cv.put("endAnswerTime", endAnswerTime);
		cv.put("stuId", stuId);
		cv.put("endSubmitTime", endSubmitTime);
		cv.put("fileUrl", fileUrl);
		cv.put("beginAnswerTime", beginAnswerTime);
		cv.put("assignmentId", assignmentId);
		cv.put("classId", classId);
		cv.put("userId", userId);
		cv.put("assignmentName", assignmentName);
		return cv;
	}

	@Override
	public String toString() {
		// A fresh instance prints "0|" because assignmentName starts empty.
		return assignmentId + "|" + assignmentName;
	}
}
