package com.mirodor.classmate.zuoyeben.model;

import android.content.ContentValues;
import android.text.TextUtils;

/**
 * Nearly every field holds its value as text, including ids, scores and counts.
 */
public final class QuestionInfo implements Comparable {
	private String questionId;
	private String assignmentId;
	private String userId;
	private String questionName;
	private String questionType;
	private String questionNum;
	private String score;
	private String subScore;
	private String objAnswer;
	private String optionsNum;
	private String studentObjAnswer;
	private String description;
	private String answerTime;
	private String studentScore;
	private String remark;
	private String needCorrect;
	private String subQuestionCount;
	private String answer;
	private String creatorId;
	private String subQueCount;
	private String questionBankType;
	private String optionsCount;
	private int displayOrder;
	private String studentSubjFile;
	private String correctStatus;
	private String corrected;
	private String needRectify;

	/**
	 * Every String field defaults to "0" except studentObjAnswer, which starts empty.
	 */
	public QuestionInfo() {
		questionId = "0";
		assignmentId = "0";
		userId = "0";
		questionName = "0";
		questionType = "0";
		questionNum = "0";
		score = "0";
		subScore = "0";
		objAnswer = "0";
		optionsNum = "0";
		studentObjAnswer = "";
		description = "0";
		answerTime = "0";
		studentScore = "0";
		remark = "0";
		needCorrect = "0";
		subQuestionCount = "0";
		answer = "0";
		creatorId = "0";
		subQueCount = "0";
		questionBankType = "0";
		optionsCount = "0";
		displayOrder = 2;
		studentSubjFile = "0";
		correctStatus = "0";
		corrected = "0";
		needRectify = "0";
	}

	/**
	 * 将字段转换为 ContentValues
	 * 
	 * @return ContentValues
	 */
	public ContentValues toContentValues() {
		// Writes the 26 String fields under keys equal to their field names.
		final ContentValues cv = new ContentValues();
		cv.put("answerTime", answerTime);
		cv.put("assignmentId", assignmentId);
		cv.put("description", description);
		cv.put("needCorrect", needCorrect);
		cv.put("objAnswer", objAnswer);
		cv.put("optionsNum", optionsNum);
		cv.put("questionId", questionId);
		cv.put("questionName", questionName);
		cv.put("questionNum", questionNum);
		cv.put("questionType", questionType);
		cv.put("remark", remark);
		cv.put("score", score);
		cv.put("studentObjAnswer", studentObjAnswer);
		cv.put("studentScore", studentScore);
		cv.put("subScore", subScore);
		cv.put("userId", userId);
		cv.put("subQuestionCount", subQuestionCount);
		cv.put("answer", answer);
		cv.put("creatorId", creatorId);
		cv.put("subQueCount", subQueCount);
		cv.put("questionBankType", questionBankType);
		cv.put("optionsCount", optionsCount);
		cv.put("studentSubjFile", studentSubjFile);
		cv.put("correctStatus", correctStatus);
		cv.put("corrected", corrected);
		cv.put("needRectify", needRectify);
		return cv;
	}

	/**
	 * @return the questionId
	 */
	public String getQuestionId() {
		return questionId;
	}

	/**
	 * @param questionId
	 *            the questionId to set
	 */
	public void setQuestionId(String questionId) {
		this.questionId = questionId;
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

	@Override
	public int compareTo(final Object another) {
		final QuestionInfo q = (QuestionInfo) another;
		return Integer.parseInt(questionNum)
				- Integer.parseInt(q.getQuestionNum());
	}

	/**
	 * @return the questionName
	 */
	public String getQuestionName() {
		return questionName;
	}

	/**
	 * @param questionName
	 *            the questionName to set
	 */
	public void setQuestionName(String questionName) {
		this.questionName = questionName;
	}

	/**
	 * @return the questionType
	 */
	public String getQuestionType() {
		return questionType;
	}

	/**
	 * @param questionType
	 *            the questionType to set
	 */
	public void setQuestionType(String questionType) {
		this.questionType = questionType;
	}

	/**
	 * Identity is the triple assignmentId, userId and questionId; scores and answers are not
	 * compared.
	 */
	@Override
	public boolean equals(final Object o) {
		if (this == o) {
			return true;
		}
		if (o == null) {
			return false;
		}
		if (!(o instanceof QuestionInfo)) {
			return false;
		}
		final QuestionInfo qi = (QuestionInfo) o;
		// TextUtils.equals treats two nulls as equal, so null ids do not throw here.
		return TextUtils.equals(assignmentId, qi.assignmentId)
				&& TextUtils.equals(userId, qi.userId)
				&& TextUtils.equals(questionId, qi.questionId);
	}

	/**
	 * @return the questionNum
	 */
	public String getQuestionNum() {
		return questionNum;
	}

	/**
	 * @param questionNum
	 *            the questionNum to set
	 */
	public void setQuestionNum(String questionNum) {
		this.questionNum = questionNum;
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

	/**
	 * @return the subScore
	 */
	public String getSubScore() {
		return subScore;
	}

	/**
	 * @param subScore
	 *            the subScore to set
	 */
	public void setSubScore(String subScore) {
		this.subScore = subScore;
	}

	@Override
	public int hashCode() {
		// Hashes the same three ids that equals compares, so equal questions share a hash. Unlike
		// equals, this calls hashCode on each field directly and throws NullPointerException if
		// any of them is null.
		int hash = 17;
		hash = 31 * hash + userId.hashCode();
		hash = 31 * hash + assignmentId.hashCode();
		hash = 31 * hash + questionId.hashCode();
		return hash;
	}

	/**
	 * @return the objAnswer
	 */
	public String getObjAnswer() {
		return objAnswer;
	}

	/**
	 * @param objAnswer
	 *            the objAnswer to set
	 */
	public void setObjAnswer(String objAnswer) {
		this.objAnswer = objAnswer;
	}

	/**
	 * @return the optionsNum
	 */
	public String getOptionsNum() {
		return optionsNum;
	}

	/**
	 * @param optionsNum
	 *            the optionsNum to set
	 */
	public void setOptionsNum(String optionsNum) {
		this.optionsNum = optionsNum;
	}

	/**
	 * @return the studentObjAnswer
	 */
	public String getStudentObjAnswer() {
		return studentObjAnswer;
	}

	/**
	 * @param studentObjAnswer
	 *            the studentObjAnswer to set
	 */
	public void setStudentObjAnswer(String studentObjAnswer) {
		this.studentObjAnswer = studentObjAnswer;
	}

	/**
	 * @return the description
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * @param description
	 *            the description to set
	 */
	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * @return the answerTime
	 */
	public String getAnswerTime() {
		return answerTime;
	}

	/**
	 * @param answerTime
	 *            the answerTime to set
	 */
	public void setAnswerTime(String answerTime) {
		this.answerTime = answerTime;
	}

	/**
	 * @return the studentScore
	 */
	public String getStudentScore() {
		return studentScore;
	}

	/**
	 * @param studentScore
	 *            the studentScore to set
	 */
	public void setStudentScore(String studentScore) {
		this.studentScore = studentScore;
	}

	/**
	 * @return the remark
	 */
	public String getRemark() {
		return remark;
	}

	/**
	 * @param remark
	 *            the remark to set
	 */
	public void setRemark(String remark) {
		this.remark = remark;
	}

	/**
	 * @return the needCorrect
	 */
	public String getNeedCorrect() {
		return needCorrect;
	}

	/**
	 * @param needCorrect
	 *            the needCorrect to set
	 */
	public void setNeedCorrect(String needCorrect) {
		this.needCorrect = needCorrect;
	}

	/**
	 * @return the subQuestionCount
	 */
	public String getSubQuestionCount() {
		return subQuestionCount;
	}

	/**
	 * @param subQuestionCount
	 *            the subQuestionCount to set
	 */
	public void setSubQuestionCount(String subQuestionCount) {
		this.subQuestionCount = subQuestionCount;
	}

	/**
	 * @return the answer
	 */
	public String getAnswer() {
		return answer;
	}

	/**
	 * @param answer
	 *            the answer to set
	 */
	public void setAnswer(String answer) {
		this.answer = answer;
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
	 * @return the subQueCount
	 */
	public String getSubQueCount() {
		return subQueCount;
	}

	/**
	 * @param subQueCount
	 *            the subQueCount to set
	 */
	public void setSubQueCount(String subQueCount) {
		this.subQueCount = subQueCount;
	}

	@Override
	public String toString() {
		return questionId + "|" + assignmentId + "|userId";
	}

	/**
	 * @return the questionBankType
	 */
	public String getQuestionBankType() {
		return questionBankType;
	}

	/**
	 * @param questionBankType
	 *            the questionBankType to set
	 */
	public void setQuestionBankType(String questionBankType) {
		this.questionBankType = questionBankType;
	}

	/**
	 * @return the optionsCount
	 */
	public String getOptionsCount() {
		return optionsCount;
	}

	/**
	 * @param optionsCount
	 *            the optionsCount to set
	 */
	public void setOptionsCount(String optionsCount) {
		this.optionsCount = optionsCount;
	}

	/**
	 * @return the studentSubjFile
	 */
	public String getStudentSubjFile() {
		return studentSubjFile;
	}

	/**
	 * @param studentSubjFile
	 *            the studentSubjFile to set
	 */
	public void setStudentSubjFile(String studentSubjFile) {
		this.studentSubjFile = studentSubjFile;
	}

	/**
	 * @return the correctStatus
	 */
	public String getCorrectStatus() {
		return correctStatus;
	}

	/**
	 * @param correctStatus
	 *            the correctStatus to set
	 */
	public void setCorrectStatus(String correctStatus) {
		this.correctStatus = correctStatus;
	}

	/**
	 * @return the corrected
	 */
	public String getCorrected() {
		return corrected;
	}

	/**
	 * @param corrected
	 *            the corrected to set
	 */
	public void setCorrected(String corrected) {
		this.corrected = corrected;
	}

	/**
	 * @return the needRectify
	 */
	public String getNeedRectify() {
		return needRectify;
	}

	/**
	 * @param needRectify
	 *            the needRectify to set
	 */
	public void setNeedRectify(String needRectify) {
		this.needRectify = needRectify;
	}
}
