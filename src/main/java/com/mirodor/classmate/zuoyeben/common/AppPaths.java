/*
 * Fixed storage locations under the external storage root, all computed once when the class loads.
 * Most live under the .ClassMate/zuoyeben tree; the server configuration file is the one exception
 * and sits under .ClassMate/configs.
 */
package com.mirodor.classmate.zuoyeben.common;

import android.os.Environment;

import java.io.File;

public final class AppPaths {

	/**
	 * Read once at class load; every path below is this prefix plus a fixed suffix, so changing it
	 * moves all of them together.
	 */
	public static final String externalDir = Environment.getExternalStorageDirectory().getAbsolutePath();

	public static final String serverConfigFile = externalDir + "/.ClassMate/configs/server.ini";

	/**
	 * Ends with a slash so the file name in updateApkFile can be appended directly; the other
	 * directory constants have no trailing separator.
	 */
	public static final String updateDir = externalDir + "/.ClassMate/zuoyeben/update/";

	public static final String updateApkFile = updateDir + "ZuoYeBen.apk";

	public static final String assignmentDir = externalDir + "/.ClassMate/zuoyeben/assignment";

	public static final String assignmentDownloadDir = externalDir + "/.ClassMate/zuoyeben/assignment/download";

	public static final String assignmentAnswerDir = externalDir + "/.ClassMate/zuoyeben/assignment/answer";

	public static final String userErrorDir = externalDir + "/.ClassMate/zuoyeben/userError";
	
	public static final String notebookDir = externalDir + "/.ClassMate/zuoyeben/notebook";

	public static final String cropPicFile = externalDir + "/.ClassMate/zuoyeben/cropPic.png";

	public static final String hupiDir = externalDir + "/.ClassMate/zuoyeben/hupi";
	
	public static final String userInfoCacheFile = externalDir + File.separator + ".ClassMate/zuoyeben/userInfo.cache";
	
	public static final String userInfoLastCacheFile = externalDir + File.separator + ".ClassMate/zuoyeben/userInfoLast.cache";
	
	/**
	 * The only non-final member here; it starts as false and any caller can change it at run time.
	 */
	public static boolean debugEnabled = false;

}
