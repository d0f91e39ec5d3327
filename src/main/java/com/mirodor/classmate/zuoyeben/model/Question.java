package com.mirodor.classmate.zuoyeben.model;

import android.content.ContentValues;

/**
 * One question inside an assignment, with values held as strings. It has no equals or hashCode, so
 * two instances are equal only if they are the same object.
 */
public final class Question implements Comparable {
	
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
	private String studentObjAnswer = ""; 	/*学生客观题答案*/
	private String description = "0"; 		/*习题描述*/
	private String answerTime = "0"; 		/*答题时间*/
	private String studentScore = "0"; 	/*学生成绩*/
	private String remark = "0"; 			/*点评*/
	private String needCorrect = "0"; 		/*是否待批改*/
	private String subQueCount = "0";			/*习题子题数量*/
	/**
	 * Defaults to 8 and is changed only by its setter; toContentValues does not write it.
	 */
	private int subQuestionLimit = 8;
	private String creatorId = "0"; //出题人原userID
	private String questionBankType = "0"; //题库类别
	private int layoutMode = 2;
	private String optionsCount = "0"; //选项数
	private String answerDetail = ""; //答题详情
	/**
	 * A separate field and column from subQueCount; each has its own setter and both are written.
	 */
	private String subQuestionCount = "0";
	private String answer = "0";

	/**
	 * @return the questionId
	 */
	public String getQuestionId() {
		return questionId;
	}
	/**
	 * @param subQuestionLimit the subQuestionLimit to set
	 */
	public void setSubQuestionLimit(int subQuestionLimit) {
		this.subQuestionLimit = subQuestionLimit;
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
	
	@Override
	public int compareTo(Object obj) {
		Question q = (Question)obj;
		int diff = Integer.parseInt(this.questionNum) - Integer.parseInt(q.questionNum);
		return diff;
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
	 * @return the subQuestionLimit
	 */
	public int getSubQuestionLimit() {
		return subQuestionLimit;
	}
	/**
	 * @param subQuestionCount the subQuestionCount to set
	 */
	public void setSubQuestionCount(String subQuestionCount) {
		this.subQuestionCount = subQuestionCount;
	}
	public String getAnswerDetail(){
		return answerDetail;
	}
	public void setAnswer(String answer){
		this.answer = answer;
	}


	
	/**
	 * Keys are column names. answerDetail, subQuestionLimit and layoutMode are not written.
	 * studentObjAnswer defaults to "" rather than "0".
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
		cvs.put("subQuestionCount", subQuestionCount);
		cvs.put("answer", answer);
		cvs.put("creatorId", creatorId);
		cvs.put("subQueCount",subQueCount);
		cvs.put("questionBankType", questionBankType);
		cvs.put("optionsCount", optionsCount);
		return cvs;
	}
	public void setCreatorId(String creatorId) {
		this.creatorId = creatorId;
	}
	/**
	 * @param subQueCount the subQueCount to set
	 */
	public void setSubQueCount(String subQueCount) {
		this.subQueCount = subQueCount;
	}
	
	@Override
	public String toString() {		
		// The last segment is the fixed text "|userId", not the userId value.
		return this.questionId + "|" + this.assignmentId + "|userId";
	}
	
	public void setQuestionBankType(String questionBankType){
		this.questionBankType = questionBankType;
	}
	public void setOptionsCount(String optionsCount){
		this.optionsCount = optionsCount;
	}
	public void setAnswerDetail(String answerdetail){
		this.answerDetail = answerdetail;
	}
}
