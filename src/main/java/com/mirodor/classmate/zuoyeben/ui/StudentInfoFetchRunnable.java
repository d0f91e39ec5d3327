/*
 * Fetches the student's info from the server with the session token and saves it through
 * HomeActivity.saveStudentInfo only when needed. On the first run (login_count preference 0) it
 * saves and bumps the counter. Later runs keep the previous response as a second cache file and
 * save only when the two files' MD5 differ, when no class infos are stored for the user, or when
 * either cache file is missing. An ApiException sends message 13 to the activity's handler, which
 * logs out.
 */
package com.mirodor.classmate.zuoyeben.ui;

import android.text.TextUtils;
import android.util.Log;

import com.mirodor.classmate.zuoyeben.ApiException;
import com.mirodor.classmate.zuoyeben.common.AppPaths;
import com.mirodor.classmate.zuoyeben.common.AppUtils;
import com.mirodor.classmate.zuoyeben.common.MyApplication;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

final class StudentInfoFetchRunnable implements Runnable {
    final HomeActivity activity;

    StudentInfoFetchRunnable(HomeActivity a) {
        this.activity = a;
    }

    @Override
    public final void run() {
        try {
            String tokenId = activity.session.getTokenId();
            String url = MyApplication.getServerUrl() + "/cloudmate/mobile/StudentInfo.action?getStudentInfoV2=";
            Map<String, String> params = new HashMap<>();
            params.put("tokenId", tokenId);
            String response = AppUtils.postForm(url, params, -1, -1);
            Log.i(HomeActivity.TAG, "getStudentInfo");
            Log.i(HomeActivity.TAG, response);
            int login_count = AppUtils.getPreferenceInt(activity, "login_count");
            JSONObject jsonObject = new JSONObject(response);
            // Any resultCode other than 1 saves nothing and leaves both cache files as they were.
            if (jsonObject.getInt("resultCode") == 1) {
                if (login_count == 0) {
                    HomeActivity.saveStudentInfo(activity, jsonObject);
                    AppUtils.setPreferenceInt(activity, "login_count", login_count + 1);
                } else {
                    // Rotation order matters: the old cache is moved aside before the new response
                    // is written, so the MD5 check compares this response with the previous one.
                    if (AppUtils.isExistsFile(AppPaths.userInfoCacheFile)) {
                        AppUtils.fileRename(AppPaths.userInfoCacheFile, AppPaths.userInfoLastCacheFile);
                    }
                    AppUtils.writeStringToFile(response, AppPaths.userInfoCacheFile);
                    if (AppUtils.isExistsFile(AppPaths.userInfoCacheFile) && AppUtils.isExistsFile(AppPaths.userInfoLastCacheFile)) {
                        String cacheMd5 = AppUtils.getFileMd5(AppPaths.userInfoCacheFile);
                        String lastCacheMd5 = AppUtils.getFileMd5(AppPaths.userInfoLastCacheFile);
                        if (!TextUtils.equals(cacheMd5, lastCacheMd5)) {
                            HomeActivity.saveStudentInfo(activity, jsonObject);
                        } else if (activity.store.listClassInfos(activity.session.getUserId()).size() == 0) {
                            HomeActivity.saveStudentInfo(activity, jsonObject);
                        }
                    } else {
                        // With either file missing, for example no earlier cache existed, the
                        // response is saved anyway.
                        HomeActivity.saveStudentInfo(activity, jsonObject);
                    }
                }
            }
        } catch (ApiException e) {
            activity.handler.sendEmptyMessage(13);
        } catch (JSONException e) {
            Log.e(HomeActivity.TAG, "getStudentInfo json parse error");
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
