package com.mirodor.classmate.zuoyeben.common;

import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.util.Locale;

/**
 * Builds the ACTION_VIEW intent that hands a downloaded resource file to another app. The type is
 * chosen from the file suffix or from the server's fileType code; null means no viewer is known.
 */
public final class FileIntentFactory {

	// The server's fileType codes of a resource file (resourceFileList[].fileType).
	private static final int TYPE_IMAGE = 1;
	private static final int TYPE_AUDIO = 2;
	private static final int TYPE_VIDEO = 3;
	private static final int TYPE_PDF = 4;
	private static final int TYPE_WORD = 5;
	private static final int TYPE_EXCEL = 6;
	private static final int TYPE_PPT = 7;
	private static final int TYPE_TEXT = 8;
	private static final int TYPE_HTML = 9;

	private FileIntentFactory() {
	}

	/**
	 * The view intent for a local file by its suffix ("doc", "mp3", ...), or null for an unknown
	 * suffix.
	 */
	public static Intent createIntent(String path, String suffix) {
		if (suffix == null) {
			return null;
		}
		String type = getMimeType(suffix.toLowerCase(Locale.US));
		if (type == null) {
			return null;
		}
		return createViewIntent(path, type);
	}

	/**
	 * The view intent for a local file by the server's fileType code, or null for an unknown code.
	 */
	public static Intent createOpenIntent(String path, int fileType) {
		String type;
		switch (fileType) {
		case TYPE_IMAGE:
			type = "image/*";
			break;
		case TYPE_AUDIO:
			type = "audio/*";
			break;
		case TYPE_VIDEO:
			type = "video/*";
			break;
		case TYPE_PDF:
			type = "application/pdf";
			break;
		case TYPE_WORD:
			type = "application/msword";
			break;
		case TYPE_EXCEL:
			type = "application/vnd.ms-excel";
			break;
		case TYPE_PPT:
			type = "application/vnd.ms-powerpoint";
			break;
		case TYPE_TEXT:
			type = "text/plain";
			break;
		case TYPE_HTML:
			type = "text/html";
			break;
		default:
			return null;
		}
		return createViewIntent(path, type);
	}

	private static String getMimeType(String suffix) {
		if (suffix.equals("jpg") || suffix.equals("jpeg") || suffix.equals("png")
				|| suffix.equals("gif") || suffix.equals("bmp")) {
			return "image/*";
		}
		if (suffix.equals("mp3") || suffix.equals("wav") || suffix.equals("amr")
				|| suffix.equals("wma") || suffix.equals("ogg")) {
			return "audio/*";
		}
		if (suffix.equals("mp4") || suffix.equals("wmv") || suffix.equals("3gp")
				|| suffix.equals("avi") || suffix.equals("flv")) {
			return "video/*";
		}
		if (suffix.equals("pdf")) {
			return "application/pdf";
		}
		if (suffix.equals("doc") || suffix.equals("docx")) {
			return "application/msword";
		}
		if (suffix.equals("xls") || suffix.equals("xlsx")) {
			return "application/vnd.ms-excel";
		}
		if (suffix.equals("ppt") || suffix.equals("pptx")) {
			return "application/vnd.ms-powerpoint";
		}
		if (suffix.equals("txt")) {
			return "text/plain";
		}
		if (suffix.equals("htm") || suffix.equals("html")) {
			return "text/html";
		}
		return null;
	}

	private static Intent createViewIntent(String path, String type) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(new File(path)), type);
		return intent;
	}
}
