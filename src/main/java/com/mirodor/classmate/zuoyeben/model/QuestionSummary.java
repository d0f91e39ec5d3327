package com.mirodor.classmate.zuoyeben.model;

import android.content.ContentValues;

/**
 * Display and storage subset of Question's fields, plus an int layoutMode. It has no equals or
 * hashCode.
 */
public final class QuestionSummary implements Comparable {
	
	private String questionId = "0"; 		/*习题id*/
	private String assignmentId = "0"; 	/*作业id*/
	private String userId = "0"; 		/*用户id*/
	private String questionName = "0"; 	/*习题名称*/
	private String questionType = "0"; 	/*习题类别*/
	private String questionNum = "0"; 	/*题号*/
	private String score = "0"; 			/*习题得分*/
	private String subScore = "0"; 		/*子题得分*/
	private String objAnswer = "0"; 		/*客观题答案*/
	private String optionsNum = "0"; 		/*选项数量*/
	/**
	 * Defaults to "" while the other string fields default to "0".
	 */
	private String studentObjAnswer = ""; 	/*学生客观题答案*/
	private String description = "0"; 		/*习题描述*/
	private String answerTime = "0"; 		/*答题时间*/
	private String studentScore = "0"; 	/*学生成绩*/
	private String remark = "0"; 			/*点评*/
	private String needCorrect = "0"; 		/*是否待批改*/
	
	/**
	 * Defaults to 2. It has a getter and setter but is not written by toContentValues.
	 */
	private int layoutMode = 2;
		
	
	
	/**
	 * @return the questionId
	 */
	public String getQuestionId() {
		return questionId;
	}
	/**
	 * @param layoutMode the layoutMode to set
	 */
	public void setLayoutMode(int layoutMode) {
		this.layoutMode = layoutMode;
	}
	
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
	 * @param assignmentId the assignmentId to set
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
	 * @param userId the userId to set
	 */
	public void setUserId(String userId) {
		this.userId = userId;
	}
		
	/**
	 * @return the questionName
	 */
	public String getQuestionName() {
		return questionName;
	}
	/**
	 * @param questionName the questionName to set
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
	 * @param questionType the questionType to set
	 */
	public void setQuestionType(String questionType) {
		this.questionType = questionType;
	}
	/**
	 * @return the questionNum
	 */
	public String getQuestionNum() {
		return questionNum;
	}
	/**
	 * @param questionNum the questionNum to set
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
	 * @param score the score to set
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
	 * @param subScore the subScore to set
	 */
	public void setSubScore(String subScore) {
		this.subScore = subScore;
	}
	/**
	 * @return the objAnswer
	 */
	public String getObjAnswer() {
		return objAnswer;
	}
	/**
	 * @param objAnswer the objAnswer to set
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
	 * @param optionsNum the optionsNum to set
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
	 * @param studentObjAnswer the studentObjAnswer to set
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
	 * @param description the description to set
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
	 * @param answerTime the answerTime to set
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
	 * @param studentScore the studentScore to set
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
	 * @param remark the remark to set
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
	 * @param needCorrect the needCorrect to set
	 */
	public void setNeedCorrect(String needCorrect) {
		this.needCorrect = needCorrect;
	}
	/**
	 * @return the layoutMode
	 */
	public int getLayoutMode() {
		return layoutMode;
	}
		
	
	
	
	/**
	 * Writes the sixteen string fields under their own names; layoutMode is left out.
	 */
	public ContentValues toContentValues() {
		ContentValues cvs = new ContentValues();
		cvs.put("answerTime", answerTime);
		cvs.put("assignmentId", assignmentId);
		cvs.put("description", description);
		cvs.put("needCorrect", needCorrect);
		cvs.put("objAnswer", objAnswer);
		cvs.put("optionsNum", optionsNum);
		cvs.put("questionId", questionId);
		cvs.put("questionName", questionName);
		cvs.put("questionNum", questionNum);
		cvs.put("questionType", questionType);
		cvs.put("remark", remark);
		cvs.put("score", score);
		cvs.put("studentObjAnswer", studentObjAnswer);
		cvs.put("studentScore", studentScore);
		cvs.put("subScore", subScore);
		cvs.put("userId", userId);
		return cvs;
	}
	
	@Override
	public int compareTo(Object obj) {
		QuestionSummary q = (QuestionSummary)obj;
		int diff = Integer.parseInt(this.questionNum) - Integer.parseInt(q.questionNum);
		return diff;
	}
	
	@Override
	public String toString() {		
		// The trailing "|userId" is literal text, not the field value.
		return this.questionId + "|" + this.assignmentId + "|userId";
	}
}
