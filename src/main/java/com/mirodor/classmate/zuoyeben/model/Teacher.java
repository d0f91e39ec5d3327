package com.mirodor.classmate.zuoyeben.model;

import android.content.ContentValues;

/**
 * Ids are ints that start at -1 until set; the name starts empty.
 */
public final class Teacher {

	private int teacherId    = -1; 	/*老师id*/
	private int classId    	 = -1; 	/*班级id*/
	private int userId    	 = -1; 	/*用户id*/
	private String teacherName  = ""; 	/*老师名*/
	
	/**
	 * @return the teacherId
	 */
	public int getTeacherId() {
		return teacherId;
	}
	/**
	 * @param teacherId the teacherId to set
	 */
	public void setTeacherId(int teacherId) {
		this.teacherId = teacherId;
	}
	/**
	 * @param teacherName the teacherName to set
	 */
	public void setTeacherName(String teacherName) {
		this.teacherName = teacherName;
	}
	/**
	 * @return the classId
	 */
	public int getClassId() {
		return classId;
	}
	/**
	 * @param classId the classId to set
	 */
	public void setClassId(int classId) {
		this.classId = classId;
	}
	/**
	 * @return the userId
	 */
	public int getUserId() {
		return userId;
	}
	/**
	 * @param userId the userId to set
	 */
	public void setUserId(int userId) {
		this.userId = userId;
	}
	/**
	 * @return the teacherName
	 */
	public String getTeacherName() {
		return teacherName;
	}
	
	
	
	/**
	 * The three ids go in as Integer values, so a column receives -1 for any id never set.
	 */
	public ContentValues toContentValues() {
		ContentValues cvs = new ContentValues();
		cvs.put("teacherId", this.teacherId);
		cvs.put("classId", this.classId);
		cvs.put("userId", this.userId);
		cvs.put("teacherName", this.teacherName);		
		return cvs;
	}
	
	
	
}
