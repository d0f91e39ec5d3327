package com.mirodor.classmate.zuoyeben.model;

import android.content.ContentValues;

import java.io.Serializable;

/**
 * Raw Comparable: compareTo casts its argument to ResourceInfo, so comparing against any other
 * type throws ClassCastException.
 */
public final class ResourceInfo implements Serializable, Comparable {
	private int resourceId;
	private int teacherId;
	private int userId;
	private String resourceName;
	private String resourceType;
	private int schemaId;
	private int subjectId;
	private int textId;
	private int chapterId;
	private int sectionId;
	private int createTime;
	private int updateTime;
	private int status;
	private int isDeleted;
	private String classId;

	/**
	 * -1 marks unset numeric fields. resourceType is a String, so its unset marker is the text
	 * "-1". New resources start with status 1, isDeleted 0 and classId "0".
	 */
	public ResourceInfo() {
		resourceId = -1;
		teacherId = -1;
		userId = -1;
		resourceName = "";
		resourceType = "-1";
		schemaId = -1;
		subjectId = -1;
		textId = -1;
		chapterId = -1;
		sectionId = -1;
		createTime = -1;
		updateTime = -1;
		status = 1;
		isDeleted = 0;
		classId = "0";
	}

	/**
	 * @return the resourceId
	 */
	public int getResourceId() {
		return resourceId;
	}

	/**
	 * @param resourceId
	 *            the resourceId to set
	 */
	public void setResourceId(int resourceId) {
		this.resourceId = resourceId;
	}

	/**
	 * @return the teacherId
	 */
	public int getTeacherId() {
		return teacherId;
	}

	/**
	 * @param teacherId
	 *            the teacherId to set
	 */
	public void setTeacherId(int teacherId) {
		this.teacherId = teacherId;
	}

	/**
	 * @return the userId
	 */
	public int getUserId() {
		return userId;
	}

	/**
	 * @param userId
	 *            the userId to set
	 */
	public void setUserId(int userId) {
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
	 * @return the resourceName
	 */
	public String getResourceName() {
		return resourceName;
	}

	/**
	 * @param resourceName
	 *            the resourceName to set
	 */
	public void setResourceName(String resourceName) {
		this.resourceName = resourceName;
	}

	/**
	 * @return the resourceType
	 */
	public String getResourceType() {
		return resourceType;
	}

	/**
	 * @param string
	 *            the resourceType to set
	 */
	public void setResourceType(String string) {
		this.resourceType = string;
	}

	/**
	 * @return the schemaId
	 */
	public int getSchemaId() {
		return schemaId;
	}

	/**
	 * @param schemaId
	 *            the schemaId to set
	 */
	public void setSchemaId(int schemaId) {
		this.schemaId = schemaId;
	}

	/**
	 * @return the subjectId
	 */
	public int getSubjectId() {
		return subjectId;
	}

	/**
	 * @param subjectId
	 *            the subjectId to set
	 */
	public void setSubjectId(int subjectId) {
		this.subjectId = subjectId;
	}

	/**
	 * @return the textId
	 */
	public int getTextId() {
		return textId;
	}

	/**
	 * @param textId
	 *            the textId to set
	 */
	public void setTextId(int textId) {
		this.textId = textId;
	}

	/**
	 * @return the chapterId
	 */
	public int getChapterId() {
		return chapterId;
	}

	/**
	 * @param chapterId
	 *            the chapterId to set
	 */
	public void setChapterId(int chapterId) {
		this.chapterId = chapterId;
	}

	/**
	 * @return the sectionId
	 */
	public int getSectionId() {
		return sectionId;
	}

	/**
	 * @param sectionId
	 *            the sectionId to set
	 */
	public void setSectionId(int sectionId) {
		this.sectionId = sectionId;
	}

	/**
	 * @return the createTime
	 */
	public int getCreateTime() {
		return createTime;
	}

	/**
	 * @param createTime
	 *            the createTime to set
	 */
	public void setCreateTime(int createTime) {
		this.createTime = createTime;
	}

	/**
	 * @return the updateTime
	 */
	public int getUpdateTime() {
		return updateTime;
	}

	/**
	 * @param updateTime
	 *            the updateTime to set
	 */
	public void setUpdateTime(int updateTime) {
		this.updateTime = updateTime;
	}

	/**
	 * @param status
	 *            the status to set
	 */
	public void setStatus(int status) {
		this.status = status;
	}

	/**
	 * @param isDeleted
	 *            the isDeleted to set
	 */
	public void setIsDeleted(int isDeleted) {
		this.isDeleted = isDeleted;
	}

	/**
	 * Orders by updateTime, newest first. With this at 200 and the other at 100 the result is
	 * 100-200 = -100, so this one sorts first.
	 */
	@Override
	public int compareTo(final Object another) {
		final ResourceInfo r = (ResourceInfo) another;
		// When either time is 0, the raw difference is returned. If both are 0 they compare as
		// equal and the name tie-break below is skipped.
		if (updateTime == 0 || r.updateTime == 0) {
			return r.updateTime - updateTime;
		}
		final int d = r.updateTime - updateTime;
		if (d != 0) {
			return d;
		}
		// For equal non-zero times, falls back to resourceName in ascending String order;
		// resourceName must not be null here.
		return resourceName.compareTo(r.resourceName);
	}

	/**
	 * Identity is resourceId plus userId; the name, times and classId are not compared.
	 */
	@Override
	public boolean equals(final Object o) {
		if (this == o) {
			return true;
		}
		if (o == null) {
			return false;
		}
		if (!(o instanceof ResourceInfo)) {
			return false;
		}
		final ResourceInfo ri = (ResourceInfo) o;
		return resourceId == ri.resourceId && userId == ri.userId;
	}

	@Override
	public int hashCode() {
		int hash = 17;
		hash = 31 * hash + String.valueOf(resourceId).hashCode();
		hash = 31 * hash + String.valueOf(userId).hashCode();
		return hash;
	}

	/**
	 * 将字段转换为 ContentValues
	 * 
	 * @return ContentValues
	 */
	public ContentValues toContentValues() {
		// status and isDeleted are not written, so they never reach the stored row through this
		// map.
		final ContentValues cv = new ContentValues();
		cv.put("resourceId", resourceId);
		cv.put("resourceName", resourceName);
		cv.put("resourceType", resourceType);
		cv.put("teacherId", teacherId);
		cv.put("userId", userId);
		cv.put("schemaId", schemaId);
		cv.put("subjectId", subjectId);
		cv.put("textId", textId);
		cv.put("chapterId", chapterId);
		cv.put("sectionId", sectionId);
		cv.put("createTime", createTime);
		cv.put("updateTime", updateTime);
		cv.put("classId", classId);
		return cv;
	}
}
