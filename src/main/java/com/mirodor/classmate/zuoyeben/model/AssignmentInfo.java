package com.mirodor.classmate.zuoyeben.model;

import android.content.ContentValues;

/**
 * Every value is held as a String. cycleCount is the only field that starts null; all others start
 * as "0" or false.
 */
public final class AssignmentInfo {
	private String assignmentId;
	private String userId;
	private String classId;
	private String creatorId;
	private String createTime;
	private String assignmentName;
	private String fromUserId;
	private String assignTime;
	private String subjectId;
	private String cycleCount;
	private String schemaId;
	private String assignmentType;
	private String term;
	private String statusId;
	private String startTime;
	private String finishTime;
	private String limitTime;
	private String remindTime;
	private String chapterId;
	private String sectionId;
	private String score;
	private String beginAnswerTime;
	private String endAnswerTime;
	private String beginSendbackTime;
	private String endSendbackTime;
	private String beginSubmitTime;
	private String endSubmitTime;
	private boolean hasSubmitted;
	private String fileUrl;
	private String textbookId;

	public AssignmentInfo() {
		assignmentId = "0";
		userId = "0";
		classId = "0";
		creatorId = "0";
		createTime = "0";
		assignmentName = "0";
		fromUserId = "0";
		assignTime = "0";
		subjectId = "0";
		// cycleCount stays null until set. toContentValues then stores a null value for that
		// column.
		cycleCount = null;
		schemaId = "0";
		assignmentType = "0";
		term = "0";
		statusId = "0";
		startTime = "0";
		finishTime = "0";
		limitTime = "0";
		remindTime = "0";
		chapterId = "0";
		sectionId = "0";
		score = "0";
		beginAnswerTime = "0";
		endAnswerTime = "0";
		beginSendbackTime = "0";
		endSendbackTime = "0";
		beginSubmitTime = "0";
		endSubmitTime = "0";
		hasSubmitted = false;
		fileUrl = "0";
		textbookId = "0";
	}

	public String getCycleCount() {
		return cycleCount;
	}

	public void setCycleCount(final String cycleCount) {
		this.cycleCount = cycleCount;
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
	public void setTextbookId(final String textbookId) {
		this.textbookId = textbookId;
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
	public void setFileUrl(final String fileUrl) {
		this.fileUrl = fileUrl;
	}

	/**
	 * 将字段转换为 ContentValues
	 * 
	 * @return ContentValues
	 */
	public ContentValues toContentValues() {
		// Writes 29 columns under keys equal to the field names. cycleCount may be null here.
		final ContentValues cv = new ContentValues();
		cv.put("assignTime", assignTime);
		cv.put("assignmentId", assignmentId);
		cv.put("assignmentName", assignmentName);
		cv.put("assignmentType", assignmentType);
		cv.put("beginAnswerTime", beginAnswerTime);
		cv.put("beginSendbackTime", beginSendbackTime);
		cv.put("beginSubmitTime", beginSubmitTime);
		cv.put("chapterId", chapterId);
		cv.put("classId", classId);
		cv.put("createTime", createTime);
		cv.put("creatorId", creatorId);
		cv.put("cycleCount", cycleCount);
		cv.put("endAnswerTime", endAnswerTime);
		cv.put("endSendbackTime", endSendbackTime);
		cv.put("endSubmitTime", endSubmitTime);
		cv.put("finishTime", finishTime);
		cv.put("fromUserId", fromUserId);
		cv.put("limitTime", limitTime);
		cv.put("remindTime", remindTime);
		cv.put("schemaId", schemaId);
		cv.put("score", score);
		cv.put("sectionId", sectionId);
		cv.put("startTime", startTime);
		cv.put("statusId", statusId);
		cv.put("subjectId", subjectId);
		cv.put("term", term);
		cv.put("userId", userId);
		cv.put("textbookId", textbookId);
		cv.put("fileUrl", fileUrl);
		return cv;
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
	 * @return the assignmentName
	 */
	public String getAssignmentName() {
		return assignmentName;
	}

	/**
	 * @param assignmentName
	 *            the assignmentName to set
	 */
	public void setAssignmentName(String assignmentName) {
		this.assignmentName = assignmentName;
	}

	/**
	 * @return the creatorId
	 */
	public String getCreatorId() {
		return creatorId;
	}

	/**
	 * @param creatorId
	 *            the creatorId to set
	 */
	public void setCreatorId(String creatorId) {
		this.creatorId = creatorId;
	}

	/**
	 * @return the assignmentType
	 */
	public String getAssignmentType() {
		return assignmentType;
	}

	/**
	 * @param assignmentType
	 *            the assignmentType to set
	 */
	public void setAssignmentType(String assignmentType) {
		this.assignmentType = assignmentType;
	}

	/**
	 * @return the score
	 */
	public String getScore() {
		return score;
	}

	/**
	 * @param score
	 *            the score to set
	 */
	public void setScore(String score) {
		this.score = score;
	}

	@Override
	public boolean equals(final Object o) {
		if (this == o) {
			return true;
		}
		if (o == null) {
			return false;
		}
		if (!(o instanceof AssignmentInfo)) {
			return false;
		}
		final AssignmentInfo assignment = (AssignmentInfo) o;
		return assignmentId.equals(assignment.getAssignmentId())
				&& userId.equals(assignment.getUserId())
				&& classId.equals(assignment.getClassId());
	}

	/**
	 * @return the createTime
	 */
	public String getCreateTime() {
		return createTime;
	}

	/**
	 * @param createTime
	 *            the createTime to set
	 */
	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	/**
	 * @return the startTime
	 */
	public String getStartTime() {
		return startTime;
	}

	/**
	 * @param startTime
	 *            the startTime to set
	 */
	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	/**
	 * @return the finishTime
	 */
	public String getFinishTime() {
		return finishTime;
	}

	/**
	 * @param finishTime
	 *            the finishTime to set
	 */
	public void setFinishTime(String finishTime) {
		this.finishTime = finishTime;
	}

	@Override
	public int hashCode() {
		// Hashes assignmentId, userId and classId in that order; all three must be non-null or
		// this throws NullPointerException. Example: "1", "2", "3" hash to 49, 50, 51, giving
		// 17*31+49 = 576, then 576*31+50 = 17906, then 17906*31+51 = 555137.
		int hash = 17;
		hash = 31 * hash + assignmentId.hashCode();
		hash = 31 * hash + userId.hashCode();
		hash = 31 * hash + classId.hashCode();
		return hash;
	}

	/**
	 * @return the limitTime
	 */
	public String getLimitTime() {
		return limitTime;
	}

	/**
	 * @param limitTime
	 *            the limitTime to set
	 */
	public void setLimitTime(String limitTime) {
		this.limitTime = limitTime;
	}

	/**
	 * @return the remindTime
	 */
	public String getRemindTime() {
		return remindTime;
	}

	/**
	 * @param remindTime
	 *            the remindTime to set
	 */
	public void setRemindTime(String remindTime) {
		this.remindTime = remindTime;
	}

	/**
	 * @return the schemaId
	 */
	public String getSchemaId() {
		return schemaId;
	}

	/**
	 * @param schemaId
	 *            the schemaId to set
	 */
	public void setSchemaId(String schemaId) {
		this.schemaId = schemaId;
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
	 * @return the term
	 */
	public String getTerm() {
		return term;
	}

	/**
	 * @param term
	 *            the term to set
	 */
	public void setTerm(String term) {
		this.term = term;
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
	 * @return the fromUserId
	 */
	public String getFromUserId() {
		return fromUserId;
	}

	/**
	 * @param fromUserId
	 *            the fromUserId to set
	 */
	public void setFromUserId(String fromUserId) {
		this.fromUserId = fromUserId;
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

	@Override
	public String toString() {
		// Produces "id|name", for example "0|0" for a fresh instance.
		return assignmentId + "|" + assignmentName;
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

}
