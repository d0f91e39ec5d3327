/*
 * Preference screen whose clear-data entry is titled for the data category given by
 * MyApplication.getTaskCount(). Tapping the web entry opens WebViewActivity with a URL built from
 * the server address, the session token and the current language, then closes this screen. Tapping
 * clear data only closes this screen. Tapping the online toggle pushes a flag derived from the
 * stored value into UserSession.
 */
package com.mirodor.classmate.zuoyeben.ui.settings;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;

import com.mirodor.classmate.zuoyeben.R;
import com.mirodor.classmate.zuoyeben.UserSession;
import com.mirodor.classmate.zuoyeben.common.AppUtils;
import com.mirodor.classmate.zuoyeben.common.MyApplication;
import com.mirodor.classmate.zuoyeben.ui.webview.WebViewActivity;

@SuppressWarnings("deprecation")
public class SettingsPrefActivity extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings_pref);
		addPreferencesFromResource(R.xml.settings_preference);
		Preference clearData = this.getPreferenceManager().findPreference("clear_data");
		// Counts 0 to 3 match the categories ClearDataActivity uses; any other count keeps the
		// title from the preference XML.
		if(MyApplication.getTaskCount() == 0)
			clearData.setTitle(R.string.data_clear_assignment);
		else if(MyApplication.getTaskCount() == 1)
			clearData.setTitle(R.string.data_clear_errorcollection);
		else if(MyApplication.getTaskCount() == 2)
			clearData.setTitle(R.string.data_clear_notebook);
		else if(MyApplication.getTaskCount() == 3)
			clearData.setTitle(R.string.data_clear_correct);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	    AppUtils.syncLanguage(this);
	}

	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
		// The key is checked for null because a preference may have none, which would make equals
		// throw.
		if (preference.getKey() != null && preference.getKey().equals("open_webview")) {
			String lang = AppUtils.getLanguage(this);
			// For language "en" this yields serverUrl +
			// "/cloudmate/studentassignmentmainaction?tokenId=" + token + "&lang=en".
			String webViewUrl = MyApplication.getServerUrl() + "/cloudmate/studentassignmentmainaction" + "?tokenId=" + UserSession.getInstance().getTokenId()
					+ "&lang=" + lang;
			Intent i = new Intent();
			i.setClass(this, WebViewActivity.class);
			i.putExtra("url", webViewUrl);
			startActivity(i);
			this.finish();
		} else if(preference.getKey() != null && preference.getKey().equals("clear_data")) {
			this.finish();
		} else if(preference.getKey() != null && preference.getKey().equals("is_online")) {
			SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
			// Defaults to false when the key has never been stored; the session receives the
			// negation of the stored value.
			boolean isOnline = sharedPreferences.getBoolean("is_online", false);
			UserSession.getInstance().setOnline(!isOnline);
		}
		// The super call runs for every click, including the handled keys, and its result is
		// returned.
		return super.onPreferenceTreeClick(preferenceScreen, preference);
	}

}
