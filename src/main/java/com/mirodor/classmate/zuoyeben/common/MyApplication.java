/*
 * Process-wide state kept in static fields that the framework fills in onCreate: the screen size,
 * default server address and product code, two thread pools and the shared lists. Other classes
 * reach it through the static accessors, which return null or zero until onCreate has run. The
 * ArrayLists are not synchronized, and UploadTask locks the upload queue object itself before
 * removing from it.
 */
package com.mirodor.classmate.zuoyeben.common;

import android.app.Application;
import android.content.Context;
import android.util.Log;
import android.view.WindowManager;

import com.mirodor.classmate.zuoyeben.model.FileInfo;
import com.mirodor.classmate.zuoyeben.service.UploadTask;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MyApplication extends Application {
	
	public static boolean initialized;
	
	private static List<Item> items;
	
	private static ExecutorService cachedPool;
	
	private static ExecutorService fixedPool;
	
	private static List<FileInfo> uploadQueue;
	
	private static List<Item> downloadItems;
	
	private static int taskCount;
	
	public static int screenWidth;
	
	public static int screenHeight;
	
	public static int baseWidth;
	
	public static int scaledWidth;
	
	public static String productCode;

	public static String serverUrl;
	
	public static List<FileInfo> getUploadQueue() {
		return uploadQueue;
	}

	public static void setTaskCount(int taskCount) {
		MyApplication.taskCount = taskCount;
	}
	
	/**
	 * Upload tasks go to a pool of at most five threads, so a sixth waits for a free thread, while
	 * execute hands tasks to an unbounded cached pool.
	 */
	public static void executeUpload(UploadTask uploadTask) {
		fixedPool.execute(uploadTask);
	}
	
	public static void execute(Runnable task) {
		cachedPool.execute(task);
	}

	public static void setProductCode(String productCode) {
		MyApplication.productCode = productCode;
	}

	public static List<Item> getDownloadItems() {
		return downloadItems;
	}
	
	public static void setServerUrl(String serverUrl) {
		MyApplication.serverUrl = serverUrl;
	}

	public static List<Item> getItems() {
		return items;
	}

	public static int getTaskCount() {
		return taskCount;
	}

	public static boolean isInitialized() {
		return initialized;
	}

	public static void markInitialized() {
		initialized = true;
	}

	public static String getProductCode() {
		return productCode;
	}

	public static String getServerUrl() {
		return serverUrl;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Log.i("MyApplication", "onCreate...");
		// Reset on every process start; markInitialized is the only shown code that sets it back
		// to true.
		initialized = false;
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth();
		int height = wm.getDefaultDisplay().getHeight();
		// Screen size is stored with the longer side as the width
		if (width > height) {
			screenWidth = width;
			screenHeight = height;
		} else {
			// In portrait the sides are swapped and 48 is added to the longer one, so an 800 x
			// 1280 display gives screenWidth 1328 and screenHeight 800.
			screenWidth = height + 48;
			screenHeight = width;
		}
		baseWidth = screenWidth;
		// The int cast truncates: a base width of 1280 gives 1280 / 0.7070707 ≈ 1810.3, stored as
		// 1810.
		scaledWidth = (int) (baseWidth / 0.7070707f);
		items = new ArrayList<Item>();
		cachedPool = Executors.newCachedThreadPool();
		fixedPool = Executors.newFixedThreadPool(5);
		uploadQueue = new ArrayList<FileInfo>();
		downloadItems = new ArrayList<Item>();
		taskCount = 0;
		productCode = "yx100";
		serverUrl = "http://203.0.113.10";
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
		// shutdown lets tasks already submitted to the cached pool finish but rejects any new
		// ones.
		cachedPool.shutdown();
	}

}
