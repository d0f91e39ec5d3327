package com.mirodor.classmate.zuoyeben.model;

import android.content.ContentValues;

/**
 * Ids and time are ints that start at -1; the same -1 is what gets written for any field never
 * set.
 */
public final class ClassSyncRecord {

	private int userId    		 = -1; 	/*用户id*/
	private int classId    	 	 = -1; 	/*班级id*/
	private int lastUpdateTime   = -1; 		/*最后操作时间*/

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
	 * @return the lastUpdateTime
	 */
	public int getLastUpdateTime() {
		return lastUpdateTime;
	}
	/**
	 * @param lastUpdateTime the lastUpdateTime to set
	 */
	public void setLastUpdateTime(int lastUpdateTime) {
		this.lastUpdateTime = lastUpdateTime;
	}
	
	
	
	/**
	 * Stores the three ints under keys named after the fields.
	 */
	public ContentValues toContentValues() {
		ContentValues cvs = new ContentValues();
		cvs.put("userId", this.userId);
		cvs.put("classId", this.classId);
		cvs.put("lastUpdateTime", this.lastUpdateTime);		
		return cvs;
	}
}
