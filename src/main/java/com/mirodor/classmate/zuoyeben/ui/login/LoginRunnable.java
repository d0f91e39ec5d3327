/*
 * Performs the online login on a worker thread. run posts LOGIN_REQUEST so the spinner shows, then
 * requestLogin posts the credentials and reads the JSON reply. On success the session, the
 * preferences and the local Account row are updated before LOGIN_SUCCESS is sent; every failure
 * sends exactly one error message. The activity's account, password, session, userStore and
 * handler are shared with the main thread.
 */
package com.mirodor.classmate.zuoyeben.ui.login;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;

import com.mirodor.classmate.zuoyeben.common.AppUtils;
import com.mirodor.classmate.zuoyeben.common.MyApplication;
import com.mirodor.classmate.zuoyeben.model.Account;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

final class LoginRunnable implements Runnable {

    final LoginActivity activity;

    LoginRunnable(LoginActivity activity) {
        this.activity = activity;
    }

    /**
     * Returns true only when resultCode is 1; every false return has already posted
     * LOGIN_NET_ERROR or LOGIN_ERROR, so run sends nothing more.
     */
    private static boolean requestLogin(LoginActivity activity) throws JSONException {
        final String account = activity.account;
        final String password = activity.password;

        String urlStart = MyApplication.getServerUrl();
        String loginUrl =
                urlStart + "/cloudmate/mobile/StudentLogin.action?login=";
        Log.d("--99", "loginUrl:".concat(String.valueOf(loginUrl)));

        Map<String, String> params = new HashMap<>();
        params.put("account", account);
        params.put("pwd", password);
        // type 3 and androidId are sent only when the platform returns an ID; otherwise just
        // account and pwd go out.
        String androidId =
                Settings.Secure.getString(activity.getContentResolver(), "android_id");
        if (androidId != null) {
            params.put("type", "3");
            params.put("androidId", androidId);
        }

        String json = AppUtils.postForm(loginUrl, params, -1, -1);

        // A null reply is treated as a network failure.
        if (json == null) {
            activity.handler.sendEmptyMessage(LoginActivity.LOGIN_NET_ERROR);
            return false;
        } else {
            JSONObject jsonObj = new JSONObject(json);
            int resultCode = jsonObj.getInt("resultCode");
            // Example: a reply with resultCode 1 fills the session and preferences. Any other code
            // sends its msg text as LOGIN_ERROR. A missing key makes the JSON getter throw, and
            // run then reports LOGIN_NET_ERROR.
            if (resultCode == 1) {
                String tokenId = jsonObj.getString("tokenId");
                String userId = jsonObj.getString("userId");
                String userName = jsonObj.getString("userName");
                activity.session.setUserId(userId);
                activity.session.setUserName(userName);
                activity.session.setTokenId(tokenId);

                AppUtils.setPreferenceString(activity, "defaultAccount", activity.account);
                AppUtils.setPreferenceString(activity, "defaultPassword", activity.password);
                AppUtils.setPreferenceString(activity, "defaultUserId", userId);
                AppUtils.setPreferenceString(activity, "tokenId", tokenId);

                // saved to database
                Account localAccount = new Account();
                localAccount.setUserId(userId);
                localAccount.setAccount(activity.account);
                localAccount.setPassword(activity.password);
                localAccount.setUserName(userName);

                // Insert or update, keyed on the account name, so offline login finds exactly this
                // user and password next time.
                Account group = activity.userStore.findLoginInfo(localAccount.getAccount());
                if (group == null) {
                    activity.userStore.insertLoginInfo(localAccount.toContentValues());
                } else {
                    activity.userStore.updateLoginInfo(localAccount.toContentValues(), activity.account);
                }

                Log.d(LoginActivity.logTag, "login success");
                Log.d(LoginActivity.logTag, userId + "|" + userName);
                return true;
            } else {
                String msg = jsonObj.getString("msg");
                Message message = new Message();
                message.what = LoginActivity.LOGIN_ERROR;
                Bundle data = new Bundle();
                data.putString("info", msg);
                message.setData(data);
                activity.handler.sendMessage(message);
            }
        }
        return false;
    }

    @Override
    public final void run() {
        // Sent before the network call so the progress spinner shows while it runs.
        activity.handler.sendEmptyMessage(LoginActivity.LOGIN_REQUEST);
        try {
            if (requestLogin(activity)) {
                InputMethodManager imm = (InputMethodManager) activity
                        .getApplicationContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);

                imm.hideSoftInputFromWindow(
                        activity.getWindow().getDecorView().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);

                // Marked online here, after requestLogin succeeded, which the offline path in
                // LoginActivity reverses.
                activity.session.setOffline(false);
                AppUtils.setPreferenceBoolean(activity, "is_online", true);
                activity.handler.sendEmptyMessage(LoginActivity.LOGIN_SUCCESS);
            }
        } catch (Exception e) {
            activity.handler.sendEmptyMessage(LoginActivity.LOGIN_NET_ERROR);
            e.printStackTrace();
        }
    }
}
