package com.mirodor.classmate.zuoyeben.model;

import android.content.ContentValues;

/**
 * One question of an assignment as stored for a user. Fields hold the string form of ids and
 * times, and several default to "0" instead of "".
 */
public final class AssignmentRecord implements Comparable {
	private String assignmentId = "";
	private String questionId = "";

	private String userId = "";

	private String questionNum = "";
	private String questionType = "";
	private String createTime = "";
	private String schemaId = "";
	private String subjectId = "";
	private String textId = "";
	private String chapterId = "";
	private String sectionId = "";
	/**
	 * These "0" defaults keep numeric-looking columns parseable when the server omits them.
	 */
	private String optionsNum = "0";
	private String objAnswer = "";

	private String assignmentName = "";
	private String syncTime = "0";
	private String editTime = "0";
	private String classId = "0";

	/**
	 * @return the assignmentId
	 */
	public final String getAssignmentId() {
		return assignmentId;
	}

	/**
	 * @param assignmentId the assignmentId to set
	 */
	public final void setAssignmentId(final String assignmentId) {
		this.assignmentId = assignmentId;
	}

	/**
	 * @return the questionId
	 */
	public final String getQuestionId() {
		return questionId;
	}

	/**
	 * @param questionId the questionId to set
	 */
	public final void setQuestionId(final String questionId) {
		this.questionId = questionId;
	}

	/**
	 * @return the userId
	 */
	public final String getUserId() {
		return userId;
	}

	/**
	 * @param userId the userId to set
	 */
	public final void setUserId(final String userId) {
		this.userId = userId;
	}

	/* (non-Javadoc)
	 * @see java.lang.Comparable#compareTo(java.lang.Object)
	 */
	@Override
	public final int compareTo(final Object another) {
		// Sorts newest first: a larger createTime comes before a smaller one. Ties are broken by
		// assignmentName in reverse order. For example, this "200" against another "100" gives 100
		// - 200 = -100, so this record sorts first. Both createTime values must parse as int. The
		// "" default, or any non-numeric text, throws NumberFormatException, and a
		// non-AssignmentRecord argument throws ClassCastException.
		AssignmentRecord item = (AssignmentRecord) another;
		int result = Integer.parseInt(item.createTime) - Integer.parseInt(this.createTime);
		if (result != 0) {
			return result;
		}
		return item.assignmentName.compareTo(this.assignmentName);
	}

	/**
	 * @return the createTime
	 */
	public final String getCreateTime() {
		return createTime;
	}

	/**
	 * @param createTime the createTime to set
	 */
	public final void setCreateTime(final String createTime) {
		this.createTime = createTime;
	}

	/**
	 * @return the schemaId
	 */
	public final String getSchemaId() {
		return schemaId;
	}

	/**
	 * @param schemaId the schemaId to set
	 */
	public final void setSchemaId(final String schemaId) {
		this.schemaId = schemaId;
	}

	/**
	 * @return the subjectId
	 */
	public final String getSubjectId() {
		return subjectId;
	}

	/**
	 * @param subjectId the subjectId to set
	 */
	public final void setSubjectId(final String subjectId) {
		this.subjectId = subjectId;
	}

	/**
	 * @return the chapterId
	 */
	public final String getChapterId() {
		return chapterId;
	}

	/**
	 * @param chapterId the chapterId to set
	 */
	public final void setChapterId(final String chapterId) {
		this.chapterId = chapterId;
	}

	/**
	 * @return the sectionId
	 */
	public final String getSectionId() {
		return sectionId;
	}

	/**
	 * @param sectionId the sectionId to set
	 */
	public final void setSectionId(final String sectionId) {
		this.sectionId = sectionId;
	}

	/**
	 * @return the assignmentName
	 */
	public final String getAssignmentName() {
		return assignmentName;
	}

	/**
	 * @param assignmentName the assignmentName to set
	 */
	public final void setAssignmentName(final String assignmentName) {
		this.assignmentName = assignmentName;
	}

	/**
	 * @return the syncTime
	 */
	public final String getSyncTime() {
		return syncTime;
	}

	/**
	 * @param syncTime the syncTime to set
	 */
	public final void setSyncTime(final String syncTime) {
		this.syncTime = syncTime;
	}

	/**
	 * @return the editTime
	 */
	public final String getEditTime() {
		return editTime;
	}

	/**
	 * @param editTime the editTime to set
	 */
	public final void setEditTime(final String editTime) {
		this.editTime = editTime;
	}

	/**
	 * @return the questionNum
	 */
	public final String getQuestionNum() {
		return questionNum;
	}

	/**
	 * @param questionNum the questionNum to set
	 */
	public final void setQuestionNum(final String questionNum) {
		this.questionNum = questionNum;
	}

	/**
	 * @return the questionType
	 */
	public final String getQuestionType() {
		return questionType;
	}

	/**
	 * @param questionType the questionType to set
	 */
	public final void setQuestionType(final String questionType) {
		this.questionType = questionType;
	}

	/**
	 * @return the optionsNum
	 */
	public final String getOptionsNum() {
		return optionsNum;
	}

	/**
	 * @param optionsNum the optionsNum to set
	 */
	public final void setOptionsNum(final String optionsNum) {
		this.optionsNum = optionsNum;
	}

	/**
	 * @return the objAnswer
	 */
	public final String getObjAnswer() {
		return objAnswer;
	}

	/**
	 * @param objAnswer the objAnswer to set
	 */
	public final void setObjAnswer(final String objAnswer) {
		this.objAnswer = objAnswer;
	}

	/**
	 * @return the textId
	 */
	public final String getTextId() {
		return textId;
	}

	/**
	 * @param textId the textId to set
	 */
	public final void setTextId(final String textId) {
		this.textId = textId;
	}

	/**
	 * @return the classId
	 */
	public final String getClassId() {
		return classId;
	}

	/**
	 * @param classId the classId to set
	 */
	public final void setClassId(final String classId) {
		this.classId = classId;
	}

	/**
	 * @return the fields as database column values
	 */
	public final ContentValues toContentValues() {
		ContentValues values = new ContentValues();
		values.put("assignmentId", assignmentId);
		values.put("assignmentName", assignmentName);
		values.put("chapterId", chapterId);
		values.put("createTime", createTime);
		values.put("editTime", editTime);
		values.put("questionId", questionId);
		values.put("schemaId", schemaId);
		values.put("sectionId", sectionId);
		values.put("subjectId", subjectId);
		values.put("syncTime", syncTime);
		values.put("textId", textId);
		values.put("userId", userId);

		values.put("questionNum", questionNum);
		values.put("questionType", questionType);
		values.put("optionsNum", optionsNum);
		values.put("objAnswer", objAnswer);

		values.put("editTime", editTime);
		values.put("classId", classId);
		return values;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public final String toString() {
		// For logging only. It carries just the identifying fields.
		return "assignmentId:" + assignmentId + "|" + "questionId:" + questionId + "|" + "userId:" + userId + "|" + "classId:" + classId;
	}
}
