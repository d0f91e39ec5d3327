package com.mirodor.classmate.zuoyeben.model;

import android.content.ContentValues;

/**
 * 登录用
 * 
 */
public final class Account {
	/**
	 * All four fields start empty, so equals and hashCode work on a fresh object.
	 */
	private String userId = ""; // 账号ID
	private String account = ""; // 账号
	private String password = ""; // 密码
	private String userName = ""; // 用户名

	/**
	 * @return the userId
	 */
	public String getUserId() {
		return userId;
	}

	/**
	 * @param userId
	 *            the userId to set
	 */
	public void setUserId(String userId) {
		this.userId = userId;
	}

	/**
	 * @return the account
	 */
	public String getAccount() {
		return account;
	}

	/**
	 * @param account
	 *            the account to set
	 */
	public void setAccount(String account) {
		this.account = account;
	}

	/**
	 * @return the password
	 */
	public String getPassword() {
		return password;
	}

	/**
	 * @param password
	 *            the password to set
	 */
	public void setPassword(String password) {
		this.password = password;
	}

	/**
	 * @return the userName
	 */
	public String getUserName() {
		return userName;
	}

	/**
	 * @param userName
	 *            the userName to set
	 */
	public void setUserName(String userName) {
		this.userName = userName;
	}

	public ContentValues toContentValues() {
		ContentValues cvs = new ContentValues();
		cvs.put("userId", this.userId);
		cvs.put("account", this.account);
		cvs.put("password", this.password);
		cvs.put("userName", this.userName);
		return cvs;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (o == null) {
			return false;
		}
		if (!(o instanceof Account)) {
			return false;
		}
		Account other = (Account) o;
		return this.account.equals(other.account)
				&& this.password.equals(other.password);
	}

	@Override
	public int hashCode() {
		int hashCode = 17;
		hashCode = hashCode * 31 + this.account.hashCode();
		hashCode = hashCode * 31 + this.password.hashCode();
		return hashCode;
	}

	@Override
	public String toString() {
		return "account = " + account + ", password = " + password;
	}
}
