/*
 * Fetches the update description XML, parses it into an UpdateInfo stored on the manager, and
 * compares its version code with the installed app's. The result goes to the handler: message 3
 * when the server version is higher, 4 when it is not, and 5 on any exception. A response other
 * than 200, or an AppName other than the expected one, sends no message at all.
 */
package com.mirodor.classmate.zuoyeben.startup;

import android.content.pm.PackageInfo;
import android.util.Log;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

/**
 * check for update.
 * 
 */
final class UpdateCheckTask implements Runnable {
	final UpdateManager manager;
	
	/**
	 * Constructor UpdateCheckTask
	 * 
	 * @param manager
	 */
	UpdateCheckTask(final UpdateManager manager) {
		this.manager = manager;
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public void run() {
		URL serverUrl = null;
		InputStream inputStream = null;
		HttpURLConnection connection = null;

		try {
			serverUrl = new URL(manager.updateXmlUrl);
			connection = (HttpURLConnection) serverUrl.openConnection();
			// A read that stalls for more than five seconds throws an IOException and ends as
			// message 5.
			connection.setReadTimeout(5 * 1000);
			connection.setRequestMethod("GET");

			if (200 == connection.getResponseCode()) {
				inputStream = connection.getInputStream();
				XmlPullParser xmlPullParser = Xml.newPullParser();
				xmlPullParser.setInput(inputStream, "UTF-8");
				int type = xmlPullParser.getEventType();

				UpdateInfo infoResult = null;
				while (type != XmlPullParser.END_DOCUMENT) {
					String tagName = xmlPullParser.getName();
					switch (type) {
					case XmlPullParser.START_DOCUMENT:
						// The parser reports START_DOCUMENT first, so the result object exists
						// before any START_TAG case assigns to its fields.
						infoResult = new UpdateInfo(manager);
						break;
					case XmlPullParser.START_TAG:
						if ("AppName".equals(tagName)) {
							// nextText reads the element's text and leaves the parser on its end
							// tag. Tags not named here are passed over.
							infoResult.appName = xmlPullParser.nextText();
						} else if ("VersionCode".equals(tagName)) {
							infoResult.versionCode = xmlPullParser.nextText();
						} else if ("VersionName".equals(tagName)) {
							infoResult.versionName = xmlPullParser.nextText();
						} else if ("Desc".equals(tagName)) {
							infoResult.desc = xmlPullParser.nextText();
						}

						break;
					case XmlPullParser.END_TAG:
						break;
					default:
						break;
					}
					type = xmlPullParser.next();
				}
				manager.updateInfo = infoResult;

				Log.i("--0099", "updateBean:" + manager.updateInfo);

				// If AppName is missing or different, the field is still "" or holds the other
				// name, so no message is sent.
				if (manager.updateInfo != null && manager.updateInfo.appName.equals("ZuoYeBen")) {
					PackageInfo packageInfo = manager.context.getPackageManager().getPackageInfo(manager.context.getPackageName(), 0);
					int nowVersionCode = packageInfo.versionCode;
					// A non-numeric VersionCode makes parseInt throw NumberFormatException, which
					// the final catch reports as message 5.
					int netVersionCode = Integer.parseInt(manager.updateInfo.versionCode);
					Log.i("--0099", "nowVersionCode:" + nowVersionCode + ",netVersionCode:" + netVersionCode);
					// For example, installed 12 and server 13 posts 3 (prompt); server 12 or lower
					// posts 4.
					if (netVersionCode > nowVersionCode) {
						manager.handler.sendEmptyMessage(3);
					} else {
						manager.handler.sendEmptyMessage(4);
					}
				}
			}
		} catch (MalformedURLException exception) {
			manager.handler.sendEmptyMessage(5);
			exception.printStackTrace();
		} catch (ProtocolException exception) {
			manager.handler.sendEmptyMessage(5);
			exception.printStackTrace();
		} catch (IOException exception) {
			manager.handler.sendEmptyMessage(5);
			exception.printStackTrace();
		} catch (Exception e) {
			manager.handler.sendEmptyMessage(5);
			e.printStackTrace();
		} finally {
			if (connection != null) {
				connection.disconnect();
			}

			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
