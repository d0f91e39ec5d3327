/*
 * Startup screen that decides where the user goes. It reads server settings and login data from a
 * content provider and stores them in preferences. It fills MyApplication's server values and,
 * when a saved token fits, marks the UserSession as logged in. It then opens the screen named by
 * the "ActivityName" extra, HomeActivity or LoginActivity, and finishes itself.
 */
package com.mirodor.classmate.zuoyeben.ui;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.mirodor.classmate.zuoyeben.UserSession;
import com.mirodor.classmate.zuoyeben.common.AppPaths;
import com.mirodor.classmate.zuoyeben.common.AppUtils;
import com.mirodor.classmate.zuoyeben.common.MyApplication;
import com.mirodor.classmate.zuoyeben.database.DataRepository;
import com.mirodor.classmate.zuoyeben.ui.login.LoginActivity;

public class SplashActivity extends Activity {
	private static final String TAG=SplashActivity.class.getSimpleName();
	private String targetActivityName;

	// returns the third column of the last row the provider gives back, or "" if none
	private String queryProviderString(Uri uri) {
        String returnedString = "";
        ContentResolver cr = getContentResolver();
        Cursor cursor = cr.query(uri, null, null, null, null);
        if (cursor != null) {
            while(cursor.moveToNext()){
                returnedString = cursor.getString(2);
            }
            cursor.close();
        }
        return returnedString;
    }
	
	/**
	 * Fills the UserSession singleton. The user id and token come from the arguments, but the
	 * display name is looked up from the locally stored login record for userName. The profile is
	 * then loaded from the same repository.
	 */
	private void loadUserData(String userName,String userid,String tokenId){
		DataRepository dataStore=new DataRepository(getApplicationContext());
    	UserSession store=UserSession.getInstance();
    	store.setUserId(userid);
    	store.setUserName(dataStore.findLoginInfo(userName).getUserName());
    	store.setTokenId(tokenId);
    	store.setLoggedIn(true);
    
	store.loadProfile(dataStore);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Intent intent=getIntent();
		targetActivityName=intent.getStringExtra("ActivityName");
		
		// Provider values take priority: a non-empty server name or URL is written into
		// preferences before the stored values are read back below.
		String ServerName=queryProviderString(Uri.parse("content://com.mirodor.classmate.eclass/string/server_name")).trim();
		if(!(TextUtils.isEmpty(ServerName))){
			AppUtils.setPreferenceString(this, "server_name", ServerName);
		}
		
		String ServerUrl=queryProviderString(Uri.parse("content://com.mirodor.classmate.eclass/string/server_url")).trim();
		if(!(TextUtils.isEmpty(ServerUrl))){
			AppUtils.setPreferenceString(this, "server_url", ServerUrl);
		}
		
		// stored preferences first, otherwise the server config file
		String ServerNameStored=AppUtils.getPreferenceString(this, "server_name");
		String ServerUrlStored=AppUtils.getPreferenceString(this, "server_url");
		if(( TextUtils.isEmpty(ServerNameStored))||( TextUtils.isEmpty(ServerUrlStored))){
			// The fallback config file is used when either stored value is empty. The text after
			// "=" on the first line becomes the product code, and on the second line the server
			// URL; for example "name=x" then "url=y" gives x and y. If there are fewer lines or no
			// "=", the exception is printed and MyApplication keeps its values.
			if(AppUtils.isExistsFile(AppPaths.serverConfigFile)){
				String info=AppUtils.readFileToString(AppPaths.serverConfigFile);
				if((info!=null)&&(!info.equals(""))){
					try{
						String[] firstLines=info.split("\n");
						String nameString=		firstLines[0].split("=")[1];
						String urlString=		firstLines[1].split("=")[1];
						MyApplication.setProductCode(nameString );
						MyApplication.setServerUrl(urlString);
					}catch(Exception e){
						e.printStackTrace();
					}
					
				}
				
				
			}
		
		}else{
			
			MyApplication.setProductCode(ServerNameStored);
			MyApplication.setServerUrl(ServerUrlStored);
		}
		
		Log.i(TAG, "server name:"+MyApplication.getProductCode());
		Log.i(TAG, "server url:"+MyApplication.getServerUrl());
		
		// Locally remembered account, compared below with the account the provider reports.
		String defaultName=AppUtils.getPreferenceString(this, "defaultAccount");
		String  defaultPassword=AppUtils.getPreferenceString(this, "defaultPassword");
		String defaultUserId=AppUtils.getPreferenceString(this, "defaultUserId");
		
		String newStoreName=queryProviderString(Uri.parse("content://com.mirodor.classmate.eclass/string/login_name"));
		String newStorePassword=queryProviderString(Uri.parse("content://com.mirodor.classmate.eclass/string/login_password"));
		String tmpUserId=queryProviderString(Uri.parse("content://com.mirodor.classmate.eclass/string/user_id"));
		
		String tokenId=AppUtils.getPreferenceString(this, "tokenId");
		// same user as stored and a token present
		if((!TextUtils.isEmpty(defaultUserId))&&(!TextUtils.isEmpty(tmpUserId))&&TextUtils.equals(defaultUserId, tmpUserId)&&(!TextUtils.isEmpty(tokenId)))
		{
			loadUserData(defaultName, defaultUserId, tokenId);
			
			
		}else{
			// another user from the provider: store that account
			if((!TextUtils.isEmpty(newStoreName))&&(!TextUtils.isEmpty(newStorePassword))&&(!TextUtils.isEmpty(tmpUserId))&&(!TextUtils.equals(tmpUserId, defaultUserId))){
				
				// Only the credentials are saved in this branch; loadUserData is not called.
				AppUtils.setPreferenceString(this, "defaultAccount", newStoreName);
				AppUtils.setPreferenceString(this, "defaultPassword", newStorePassword);
				AppUtils.setPreferenceString(this, "defaultUserId", tmpUserId);
				
			}else{
				// Otherwise any saved token restores the stored default account. For example, an
				// empty provider user id fails both tests above but still lands here.
				if(!TextUtils.isEmpty(tokenId)){
					loadUserData(defaultName, defaultUserId, tokenId);

				}
			}
		
			
		}
		
		// Whenever the provider supplies a login name, resetData runs on the session after the
		// checks above, even if loadUserData has just filled it.
		if(!(TextUtils.isEmpty(newStoreName))){
			UserSession store=UserSession.getInstance();
			store.resetData();
		}
		
		Intent mIntent = null;
		// A named target opens only when the session is logged in. The three names are matched
		// exactly, and an unknown name starts nothing but still finishes this screen. When not
		// logged in, the login screen gets the target as "TargetActivityName".
		if(!TextUtils.isEmpty(targetActivityName)){
			if(UserSession.getInstance().isLoggedIn()){
				if (targetActivityName.equals("HomeActivity")) {
					mIntent = new Intent(this, HomeActivity.class);
					mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(mIntent);
					Log.v(TAG,mIntent.toString());
				}else if(targetActivityName.equals("ECHomeActivity")) {
					mIntent = new Intent(this, ECHomeActivity.class);
					mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(mIntent);
					Log.v(TAG,mIntent.toString());
				}else if(targetActivityName.equals("NBHomeActivity")) {
					mIntent = new Intent(this, NBHomeActivity.class);
					mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(mIntent);
					Log.v(TAG,mIntent.toString());
				}
				// finish and return skip the shared startActivity at the end, which would
				// otherwise launch a second screen.
				finish();
				return;
				
				
			}else{
				mIntent = new Intent(this,LoginActivity.class);
				mIntent.putExtra("TargetActivityName",targetActivityName);
				
			}
		
		}else{
			// Without a target, a logged-in user goes to HomeActivity and anyone else to
			// LoginActivity.
			if(UserSession.getInstance().isLoggedIn()){
			mIntent = new Intent(this, HomeActivity.class);
			mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}else{
				mIntent = new Intent(this,LoginActivity.class);
			}
		}
		
		startActivity(mIntent);
		finish();
	}
}
