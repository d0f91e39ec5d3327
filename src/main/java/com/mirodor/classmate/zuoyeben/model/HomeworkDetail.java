package com.mirodor.classmate.zuoyeben.model;

import android.content.ContentValues;

/**
 * Same homework fields as Homework, minus textId, plus fileUrl, textbookId and selfStatusId. These
 * three also start as "0".
 */
public final class HomeworkDetail implements Comparable {

	private String assignmentId = "0"; 		/*作业id*/
	private String userId = "0"; 			/*用户id*/
	private String classId = "0"; 			/*班级id*/
	private String creatorId = "0"; 		/*创建人账号id*/
	private String createTime = "0"; 		/*创建时间*/
	private String assignmentName = "0"; 	/*作业名称*/
	private String fromUserId = "0"; 		/*发布人账号id*/
	private String assignTime = "0"; 		/*作业发布时间*/
	private String subjectId = "0"; 		/*学科id*/
	private String schemaId = "0"; 		/*教材id*/
	/**
	 * Has no initializer, so it is null until set, and toContentValues then stores a null
	 * cycleCount.
	 */
	private String cycleCount;
	private String assignmentType = "0"; 	/*作业分类*/
	private String term = "0"; 			/*学年度学期*/
	private String statusId = "0"; 		/*作业状态值*/
	private String score = "0"; 			/*作业总得分*/
	private String startTime = "0"; 		/*开始时间*/
	private String finishTime = "0"; 		/*截止时间*/
	private String limitTime = "0"; 		/*限制时间*/
	private String remindTime = "0"; 		/*提醒时间*/
	private String chapterId = "0"; 		/*章Id*/
	private String sectionId = "0"; 		/*节Id*/
	private boolean dirty = false;
	private String beginAnswerTime = "0";
	private String endAnswerTime = "0";
	private String beginSendbackTime = "0";
	private String endSendbackTime = "0";
	private String beginSubmitTime = "0";
	private String endSubmitTime = "0";
	
	private String fileUrl = "0";
	private String textbookId = "0";/*教材Id*/	
	private String selfStatusId = "0";/*自结查查询结果*/	
	
	
	/**
	 * @return the textbookId
	 */
	public String getTextbookId() {
		return textbookId;
	}
	/**
	 * @param textbookId the textbookId to set
	 */
	public void setTextbookId(String textbookId) {
		this.textbookId = textbookId;
	}
	/**
	 * @return the fileUrl
	 */
	public String getFileUrl() {
		return fileUrl;
	}
	/**
	 * @param fileUrl the fileUrl to set
	 */
	public void setFileUrl(String fileUrl) {
		this.fileUrl = fileUrl;
	}
	/**
	 * @return the selfStatusId
	 */
	public String getSelfStatusId() {
		return selfStatusId;
	}
	/**
	 * @param selfStatusId the selfStatusId to set
	 */
	public void setSelfStatusId(String selfStatusId) {
		this.selfStatusId = selfStatusId;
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
	 * @return the assignmentName
	 */
	public String getAssignmentName() {
		return assignmentName;
	}
	/**
	 * @param assignmentName the assignmentName to set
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
	 * @param creatorId the creatorId to set
	 */
	public void setCreatorId(String creatorId) {
		this.creatorId = creatorId;
	}
	
	@Override
	public int compareTo(Object obj) {
		// obj must be a HomeworkDetail, or the cast throws ClassCastException.
		HomeworkDetail hw = (HomeworkDetail)obj;		
		// Both createTime values are parsed before assignTime is checked, so either one being
		// non-numeric or null throws NumberFormatException even when assignTime would decide.
		int t1 = Integer.parseInt(this.createTime);
		int t2 = Integer.parseInt(hw.createTime);			
		int t3 = Integer.valueOf(this.assignTime);
		int t4 = Integer.valueOf(hw.assignTime);			
		// The createTime fallback applies as soon as either side has assignTime 0.
		if(t3 != 0 && t4 != 0){
			int diff = t4 - t3;
			if(diff != 0){
				return diff;
			}else{				
				// The argument order is reversed, so equal assignTime values order names
				// descending.
				return hw.assignmentName.compareTo(this.assignmentName);		
			}			
		}else{
			return t2 - t1;
		}
	}
	/**
	 * @return the assignmentType
	 */
	public String getAssignmentType() {
		return assignmentType;
	}
	/**
	 * @param assignmentType the assignmentType to set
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
	 * @param score the score to set
	 */
	public void setScore(String score) {
		this.score = score;
	}
	
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (o == null) {
			return false;
		}
		if (!(o instanceof HomeworkDetail)) {
			return false;
		}
		HomeworkDetail homework = (HomeworkDetail) o;
		return assignmentId.equals(homework.getAssignmentId())
				&& userId.equals(homework.getUserId())
				&& classId.equals(homework.getClassId());
	}
	/**
	 * @return the createTime
	 */
	public String getCreateTime() {
		return createTime;
	}
	/**
	 * @param createTime the createTime to set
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
	 * @param startTime the startTime to set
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
	 * @param finishTime the finishTime to set
	 */
	public void setFinishTime(String finishTime) {
		this.finishTime = finishTime;
	}
	@Override
	public int hashCode() {
		int hashCode = 17;
		hashCode = hashCode * 31 + this.assignmentId.hashCode();
		hashCode = hashCode * 31 + this.userId.hashCode();
		hashCode = hashCode * 31 + this.classId.hashCode();
		return hashCode;
	}
	/**
	 * @return the limitTime
	 */
	public String getLimitTime() {
		return limitTime;
	}
	/**
	 * @param limitTime the limitTime to set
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
	 * @param remindTime the remindTime to set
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
	 * @param schemaId the schemaId to set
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
	 * @param subjectId the subjectId to set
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
	 * @param term the term to set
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
	 * @param chapterId the chapterId to set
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
	 * @param sectionId the sectionId to set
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
	 * @param userId the userId to set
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
	 * @param classId the classId to set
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
	 * @param assignTime the assignTime to set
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
	 * @param fromUserId the fromUserId to set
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
	 * @param statusId the statusId to set
	 */
	public void setStatusId(String statusId) {
		this.statusId = statusId;
	}
	
	/**
	 * @return the beginAnswerTime
	 */
	public String getBeginAnswerTime() {
		return beginAnswerTime;
	}
	/**
	 * @param beginAnswerTime the beginAnswerTime to set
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
	 * @param endAnswerTime the endAnswerTime to set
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
	 * @param beginSendbackTime the beginSendbackTime to set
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
	 * @param endSendbackTime the endSendbackTime to set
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
	 * @param beginSubmitTime the beginSubmitTime to set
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
	 * @param endSubmitTime the endSubmitTime to set
	 */
	public void setEndSubmitTime(String endSubmitTime) {
		this.endSubmitTime = endSubmitTime;
	}
	
	
	/**
	 * Writes textbookId, fileUrl and selfStatusId on top of the shared homework columns.
	 * cycleCount may be null.
	 */
	public ContentValues toContentValues() {
		ContentValues cvs = new ContentValues();
		cvs.put("assignTime", assignTime);
		cvs.put("assignmentId", assignmentId);
		cvs.put("assignmentName", assignmentName);
		cvs.put("assignmentType", assignmentType);
		cvs.put("beginAnswerTime", beginAnswerTime);
		cvs.put("beginSendbackTime", beginSendbackTime);
		cvs.put("beginSubmitTime", beginSubmitTime);
		cvs.put("chapterId", chapterId);
		cvs.put("classId", classId);
		cvs.put("createTime", createTime);
		cvs.put("creatorId", creatorId);
		cvs.put("cycleCount", cycleCount);
		cvs.put("endAnswerTime", endAnswerTime);
		cvs.put("endSendbackTime", endSendbackTime);
		cvs.put("endSubmitTime", endSubmitTime);
		cvs.put("finishTime", finishTime);
		cvs.put("fromUserId", fromUserId);
		cvs.put("limitTime", limitTime);
		cvs.put("remindTime", remindTime);
		cvs.put("schemaId", schemaId);
		cvs.put("score", score);
		cvs.put("sectionId", sectionId);
		cvs.put("startTime", startTime);
		cvs.put("statusId", statusId);
		cvs.put("subjectId", subjectId);
		cvs.put("term", term);
		cvs.put("userId", userId);
		cvs.put("textbookId", textbookId);
		cvs.put("fileUrl", fileUrl);
		cvs.put("selfStatusId", selfStatusId);
		return cvs;
	}
	
	@Override
	public String toString() {		
		return this.assignmentId + "|" + this.assignmentName;
	}
	/**
	 * @return the cycleCount
	 */
	public String getCycleCount() {
		return cycleCount;
	}
	/**
	 * @param cycleCount the cycleCount to set
	 */
	public void setCycleCount(String cycleCount) {
		this.cycleCount = cycleCount;
	}
}
