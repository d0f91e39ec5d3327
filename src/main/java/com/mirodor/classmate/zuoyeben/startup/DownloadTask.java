/*
 * Background download of the update package over HTTP into the manager's APK path. It reports
 * progress to the handler as message 1 and completion as message 2. Exceptions are only printed
 * and send no message, so a failed download leaves the progress dialog open.
 */
package com.mirodor.classmate.zuoyeben.startup;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

final class DownloadTask implements Runnable {
	final UpdateManager manager;
	
	/**
	 * Constructor DownloadTask
	 * 
	 * @param manager
	 */
	DownloadTask(final UpdateManager manager) {
		this.manager = manager;
	}

	/* (non-Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public void run() {
		HttpURLConnection conn = null;
		InputStream inputStream = null;
		FileOutputStream fos = null;

		try {
			URL url = new URL(manager.apkUrl);
			conn = (HttpURLConnection) url.openConnection();
			conn.connect();
			// getContentLength returns -1 when the server sends no length, and the progress
			// formula below then reports 0.
			final int length = conn.getContentLength();
			inputStream = conn.getInputStream();
			
			File file = new File(manager.downloadDir);
			if (!file.exists()) {
				// The update directory is created first because FileOutputStream cannot create a
				// file whose parent directory is missing.
				file.mkdirs();
			}

			File apkFile = new File(manager.apkPath);
			fos = new FileOutputStream(apkFile);
			int count = 0;
			byte[] buffer = new byte[1024];

			while (true) {
				int bufRead = inputStream.read(buffer);
				count += bufRead;
				// Percent of bytes received so far; for example, 512 of 2048 bytes gives (512 /
				// 2048) * 100 = 25.
				manager.progress = length > 0 ? (int) (((float) count / length) * 100) : 0;
				// 更新进度
				manager.handler.sendEmptyMessage(1);
				if (bufRead <= 0) {
					// 下载完成
					manager.handler.sendEmptyMessage(2);
					break;
				}
				fos.write(buffer, 0, bufRead);
				// 取消下载
				if (manager.cancelled) {
					break;
				}
			}
		} catch (MalformedURLException exception) {
			exception.printStackTrace();
		} catch (IOException exception) {
			exception.printStackTrace();
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
			try {
				if (inputStream != null) {
					inputStream.close();
				}
				if (fos != null) {
					fos.close();
				}
			} catch (IOException exception) {
				exception.printStackTrace();
			}
		}
	}
}
