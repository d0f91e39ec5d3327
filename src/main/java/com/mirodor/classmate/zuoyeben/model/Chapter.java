package com.mirodor.classmate.zuoyeben.model;

import android.content.ContentValues;

import java.util.ArrayList;
import java.util.List;

/**
 * 章
 * 
 */
public final class Chapter {
	/**
	 * Defaults here are empty strings, not the "0" used by the homework models.
	 */
	private String userId = "";
	private String chapterId = ""; 	/*章Id*/
	private String textId = "";
	private String subjectId = "";
	private String schemaId = "";
	private String chapterName = "";
	/**
	 * Starts as an empty list and is not written by toContentValues.
	 */
	private List<SectionInfo> sections = new ArrayList<SectionInfo>();	
	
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
	 * @return the textId
	 */
	public String getTextId() {
		return textId;
	}
	/**
	 * @param textId the textId to set
	 */
	public void setTextId(String textId) {
		this.textId = textId;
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
	 * @return the chapterName
	 */
	public String getChapterName() {
		return chapterName;
	}
	/**
	 * @param chapterName the chapterName to set
	 */
	public void setChapterName(String chapterName) {
		this.chapterName = chapterName;
	}
	
	
	
	/**
	 * Writes only the six scalar fields, keyed by their field names. Null strings pass through as
	 * null values.
	 */
	public ContentValues toContentValues() {
		ContentValues cvs = new ContentValues();
		cvs.put("chapterId", chapterId);
		cvs.put("chapterName", chapterName);
		cvs.put("schemaId", schemaId);
		cvs.put("subjectId", subjectId);
		cvs.put("textId", textId);
		cvs.put("userId", userId);
		return cvs;
	}
	
	
	
	

}
