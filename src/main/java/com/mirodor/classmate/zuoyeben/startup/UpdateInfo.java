/*
 * Holds the values parsed from the update XML. Every field starts as an empty string, so a tag
 * missing from the document leaves "" rather than null for the AppName check and for toString.
 */
package com.mirodor.classmate.zuoyeben.startup;

/**
 * Update info
 * 
 */
final class UpdateInfo {
	final UpdateManager manager;
	String appName;
	String versionCode;
	String versionName;
	String desc;

	/**
	 * Constructor UpdateInfo
	 * 
	 * @param manager
	 */
	public UpdateInfo(final UpdateManager manager) {
		this.manager = manager;
		
		appName = "";
		versionCode = "";
		versionName = "";
		desc = "";
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return appName + "|" + versionCode + "|" + versionName + "|" + desc;
	}
}
