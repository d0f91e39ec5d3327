/*
 * Looks up a server by the name typed in the dialog, on a worker thread. When errorCode is 0, the
 * name and returned url are saved under server_name and server_url and passed to MyApplication's
 * setters. SET_SERVER_NAME then lets LoginHandler refresh the label on the main thread. A null
 * reply sends LOGIN_NET_ERROR, which shows the connection-error toast.
 */
package com.mirodor.classmate.zuoyeben.ui.login;

import android.util.Log;

import com.mirodor.classmate.zuoyeben.common.AppUtils;
import com.mirodor.classmate.zuoyeben.common.MyApplication;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

final class ServerFetchTask implements Runnable {

    final ServerConfirmListener listener;
    final String serverName;

    ServerFetchTask(ServerConfirmListener listener, final String serverName) {
        this.listener = listener;
        this.serverName = serverName;
    }

    @Override
    public final void run() {

        try {
            String name = this.serverName;
            String urlStart = "http://www.server.example/cloudmate/mobile/Common.action?getServer=";
            Map<String, String> params = new HashMap<>();
            params.put("name", name);

            String responseMsg = AppUtils.postForm(urlStart, params, -1, -1);
            Log.d(LoginActivity.logTag, "responseMsg:".concat(String.valueOf(responseMsg)));
            if (responseMsg == null) {
                listener.activity.handler.sendEmptyMessage(LoginActivity.LOGIN_NET_ERROR);
                return;
            }

            JSONObject jsonObject = new JSONObject(responseMsg);
            int error = jsonObject.getInt("errorCode");
            // A nonzero errorCode, or an exception caught below, changes nothing and shows the
            // user nothing.
            if (error == 0) {
                String loginUrl = jsonObject.getString("url");
                AppUtils.setPreferenceString(listener.activity, "server_name", this.serverName);
                AppUtils.setPreferenceString(listener.activity, "server_url", loginUrl);

                MyApplication.setProductCode(this.serverName);
                MyApplication.setServerUrl(loginUrl);
                Log.d(LoginActivity.logTag, "login url:".concat(String.valueOf(loginUrl)));
                listener.activity.handler.sendEmptyMessage(LoginActivity.SET_SERVER_NAME);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
