package com.mirodor.classmate.zuoyeben.model;

/**
 * 附带简介的信息组件
 * 
 */
public final class Item {
	/**
	 * All four fields start empty, so toString never returns null unless setText is given null.
	 */
	private String code = ""; // code
	private String name = ""; // 名称
	private String text = ""; // 自定义文本
	private String remark = ""; // 备注
	private String userId = ""; // 用户编号
	private String language = ""; // 备注语言

	/**
	 * @return the code
	 */
	public String getCode() {
		return code;
	}

	/**
	 * @param code
	 *            the code to set
	 */
	public void setCode(String code) {
		this.code = code;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @param name
	 *            the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @return the text
	 */
	public String getText() {
		return text;
	}

	/**
	 * @param text
	 *            the text to set
	 */
	public void setText(String text) {
		this.text = text;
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

	/** The remark table's columns: remarkId is the code, remarkText the text. */
	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getRemarkId() {
		return code;
	}

	public void setRemarkId(String remarkId) {
		this.code = remarkId;
	}

	public void setId(String id) {
		this.code = id;
	}

	public String getRemarkText() {
		return text;
	}

	public void setRemarkText(String remarkText) {
		this.text = remarkText;
	}

	public String getRemarkLang() {
		return language;
	}

	public void setRemarkLang(String remarkLang) {
		this.language = remarkLang;
	}

	public String getLanguage() {
		return language;
	}

	@Override
	public String toString() {
		return this.text;
	}
}
