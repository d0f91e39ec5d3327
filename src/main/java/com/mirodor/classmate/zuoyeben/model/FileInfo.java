package com.mirodor.classmate.zuoyeben.model;

import android.content.ContentValues;

import java.io.Serializable;

/**
 * One file row for a user. The constructor fills every field, so no String field starts null and
 * toContentValues writes a value for each column.
 */
public final class FileInfo implements Serializable {
	private int fileId;
	private int resourceId;
	private int userId;
	private int fileType;
	private int isLoaded;
	private String fileName;
	private String thumbFileName;
	private String fileUrl;
	private String thumbFileUrl;
	private int updateTime;
	private String fileSuffix;
	
	public FileInfo() {
		// -1 marks an id, type or time that has not been set yet; isLoaded starts at 0.
		fileId = -1;
		resourceId = -1;
		userId = -1;
		fileType = -1;
		isLoaded = 0;
		fileName = "";
		thumbFileName = "";
		fileUrl = "";
		thumbFileUrl = "";
		updateTime = -1;
		fileSuffix = "";
	}

	/**
	 * @return the fileId
	 */
	public int getFileId() {
		return fileId;
	}

	/**
	 * @param fileId the fileId to set
	 */
	public void setFileId(int fileId) {
		this.fileId = fileId;
	}

	/**
	 * @return the resourceId
	 */
	public int getResourceId() {
		return resourceId;
	}

	/**
	 * @param resourceId the resourceId to set
	 */
	public void setResourceId(int resourceId) {
		this.resourceId = resourceId;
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
	 * @return the fileType
	 */
	public int getFileType() {
		return fileType;
	}

	/**
	 * @param fileType the fileType to set
	 */
	public void setFileType(int fileType) {
		this.fileType = fileType;
	}

	/**
	 * @return the isLoaded
	 */
	public int getIsLoaded() {
		return isLoaded;
	}

	/**
	 * @param isLoaded the isLoaded to set
	 */
	public void setIsLoaded(int isLoaded) {
		this.isLoaded = isLoaded;
	}

	/**
	 * @return the fileName
	 */
	public String getFileName() {
		return fileName;
	}

	/**
	 * @param fileName the fileName to set
	 */
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	/**
	 * @return the thumbFileName
	 */
	public String getThumbFileName() {
		return thumbFileName;
	}

	/**
	 * @param thumbFileName the thumbFileName to set
	 */
	public void setThumbFileName(String thumbFileName) {
		this.thumbFileName = thumbFileName;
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
	 * @return the thumbFileUrl
	 */
	public String getThumbFileUrl() {
		return thumbFileUrl;
	}

	/**
	 * @param thumbFileUrl the thumbFileUrl to set
	 */
	public void setThumbFileUrl(String thumbFileUrl) {
		this.thumbFileUrl = thumbFileUrl;
	}

	/**
	 * @param updateTime the updateTime to set
	 */
	public void setUpdateTime(int updateTime) {
		this.updateTime = updateTime;
	}

	/**
	 * @return the fileSuffix
	 */
	public String getFileSuffix() {
		return fileSuffix;
	}

	/**
	 * @param fileSuffix the fileSuffix to set
	 */
	public void setFileSuffix(String fileSuffix) {
		this.fileSuffix = fileSuffix;
	}

	/**
	 * Equal when fileId and userId match. Names, URLs and the other fields are ignored, so an
	 * updated copy of the same file still matches the old one in a collection.
	 */
	@Override
	public boolean equals(final Object o) {
		if (this == o) {
			return true;
		}
		if (o == null) {
			return false;
		}
		if (!(o instanceof FileInfo)) {
			return false;
		}
		final FileInfo fi = (FileInfo) o;
		return fileId == fi.fileId && userId == fi.userId;
	}

	@Override
	public int hashCode() {
		// Hashes the decimal text of the same two ids that equals compares, so equal objects get
		// equal hashes. Example: fileId 5 and userId 7 give 17*31+53 = 580, then 580*31+55 =
		// 18035.
		int hash = 17;
		hash = 31 * hash + String.valueOf(fileId).hashCode();
		hash = 31 * hash + String.valueOf(userId).hashCode();
		return hash;
	}
	
	/**
	 * Keys are the column names of the stored row. updateTime has a setter but no getter, so this
	 * map is the only place its value is read.
	 */
	public ContentValues toContentValues() {
		final ContentValues cv = new ContentValues();
		cv.put("fileId", fileId);
		cv.put("resourceId", resourceId);
		cv.put("userId", userId);
		cv.put("fileType", fileType);
		cv.put("fileUrl", fileUrl);
		cv.put("isLoaded", isLoaded);
		cv.put("fileName", fileName);
		cv.put("thumbFileName", thumbFileName);
		cv.put("thumbFileUrl", thumbFileUrl);
		cv.put("updateTime", updateTime);
		cv.put("fileSuffix", fileSuffix);
		return cv;
	}
}
