package com.mirodor.classmate.zuoyeben.model;

import android.content.ContentValues;

import java.util.ArrayList;
import java.util.List;

/**
 * Row model for a class the user belongs to. String fields start as "" rather than null, so
 * toString and toContentValues never emit "null" for fields that were never set.
 */
public final class ClassInfo {
	private String userId = "";
	private String schoolId = "";
	private String schoolName = "";
	private String classId = "";
	private String className = "";
	private String entranceYear = "";
	private String classRole = "";
	private boolean isDefault = false;
	/**
	 * Kept in memory only: toContentValues does not write this list.
	 */
	private List<Teacher> classes = new ArrayList<Teacher>();

	public ClassInfo() {}

	/** @return the schoolId */
	public final String getSchoolId() {
		return schoolId;
	}

	/** @param schoolId the schoolId to set */
	public final void setSchoolId(final String schoolId) {
		this.schoolId = schoolId;
	}

	/** @param isDefault the isDefault to set */
	public final void setDefault(final boolean isDefault) {
		this.isDefault = isDefault;
	}

	/**  @return the schoolName */
	public final String getSchoolName() {
		return schoolName;
	}

	/**
	 *  @param schoolName the schoolName to set
	 */
	public final void setSchoolName(final String schoolName) {
		this.schoolName = schoolName;
	}

	/**  @return the classId */
	public final String getClassId() {
		return classId;
	}

	/**
	 *  @param classId the classId to set
	 */
	public final void setClassId(final String classId) {
		this.classId = classId;
	}

	/**  @return the className */
	public final String getClassName() {
		return className;
	}


	/**
	 *  @param className the className to set
	 */
	public final void setClassName(final String className) {
		this.className = className;
	}

	/**  @return the entranceYear */
	public final String getEntranceYear() {
		return entranceYear;
	}

	/**
	 *  @param entranceYear the entranceYear to set
	 */
	public final void setEntranceYear(final String entranceYear) {
		this.entranceYear = entranceYear;
	}

	/**  @return the classRole */
	public final String getClassRole() {
		return classRole;
	}

	/**
	 *  @param classRole the classRole to set
	 */
	public final void setClassRole(final String classRole) {
		this.classRole = classRole;
	}

	/** @return the userId */
	public final String getUserId() {
		return userId;
	}

	/** @param userId the userId to set */
	public final void setUserId(final String userId) {
		this.userId = userId;
	}

	/** @return the isDefault */
	public final boolean isDefault() {
		return isDefault;
	}

	/** @return the fields as database column values */
	public final ContentValues toContentValues() {
		ContentValues values = new ContentValues();
		values.put("userId", userId);
		values.put("classId", classId);
		values.put("className", className);
		values.put("classRole", classRole);
		values.put("entranceYear", entranceYear);
		values.put("isDefault", String.valueOf(isDefault));
		values.put("schoolId", schoolId);
		values.put("schoolName", schoolName);
		return values;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public final String toString() {
		// Display form is school, class and entrance year joined by "|", for example "No.1
		// School|Class 3|2015".
		return schoolName + "|" + className + "|" + entranceYear;
	}
}
