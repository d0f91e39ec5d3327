/*
 * Background job that refreshes a resource's page list from the server for ShowHandwriteActivity.
 * It posts a ResourceFileRequest with the session token and the resource id, then parses
 * resourceFileList into FileInfo objects. Pages the repository already holds keep their stored
 * isLoaded flag, and only new pages are saved. The job then refills activity.pageList and sends
 * what 3 with arg1 1, so MessageHandler gives the list to the adapter on the UI thread. Errors go
 * to the handler: what 1 for no response or bad JSON, and what 2 with the server's msg when
 * resultCode is 0.
 */
package com.mirodor.classmate.zuoyeben.ui.display.handwriter;

import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import com.mirodor.classmate.zuoyeben.model.FileInfo;
import com.mirodor.classmate.zuoyeben.service.http.ResourceFileRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class FetchResourcesTask implements Runnable {
    final ShowHandwriteActivity activity;

    FetchResourcesTask(ShowHandwriteActivity sha) {
        activity = sha;
    }

    @Override
    public final void run() {
        // The session user id must parse as an int; a NumberFormatException is not caught by the
        // JSONException handler below.
        int userId = Integer.parseInt(activity.session.getUserId());
        ResourceFileRequest request = new ResourceFileRequest(activity.session.getToken(), activity.resource.getResourceId() + "");
        String execute = request.executePost();
        // A null response is treated as a connection failure and reported with what 1.
        if (execute != null) {
            Log.d(ShowHandwriteActivity.TAG, execute);
            try {
                JSONObject result = new JSONObject(execute);
                int resultCode = result.getInt("resultCode");
                // A resultCode of 1 means success and 0 carries a server message; any other code
                // sends no message at all.
                if (resultCode == 1) {
                    List<FileInfo> pageList = new ArrayList<FileInfo>();
                    // 解析成功
                    JSONObject resJson = new JSONObject(execute);
                    // Each entry needs fileId, fileType, resourceId, fileUrl, thumbFileUrl and
                    // fileSuffix. A missing key throws JSONException, which drops the whole list
                    // and reports what 1.
                    JSONArray resourcefiles = resJson.getJSONArray("resourceFileList");
                    for (int i = 0; i < resourcefiles.length(); i++) {
                        JSONObject obj = resourcefiles.getJSONObject(i);
                        FileInfo fileTmp = new FileInfo();
                        fileTmp.setUserId(userId);
                        fileTmp.setFileId(obj.getInt("fileId"));
                        fileTmp.setFileType(obj.getInt("fileType"));
                        fileTmp.setResourceId(obj.getInt("resourceId"));
                        String fileUrl = obj.getString("fileUrl");
                        // The name is the part after the last slash, so "a/b/p1.png" gives
                        // "p1.png". split drops trailing empty strings, so a URL ending in "/"
                        // such as "a/b/" gives "b".
                        String[] temp = fileUrl.split("/");
                        String fileName = temp[temp.length - 1];
                        fileTmp.setFileName(fileName);
                        fileTmp.setFileUrl(fileUrl);
                        String thumbFileUrl = obj.getString("thumbFileUrl");
                        temp = thumbFileUrl.split("/");
                        String thumbFileName = temp[temp.length - 1];
                        fileTmp.setThumbFileUrl(thumbFileUrl);
                        fileTmp.setThumbFileName(thumbFileName);
                        // 更新时间取资源的更新时间
                        fileTmp.setUpdateTime(activity.resource.getUpdateTime());
                        fileTmp.setFileSuffix(obj.getString("fileSuffix"));
                        pageList.add(fileTmp);
                    }
                    // 数据库中已保存的列表
                    List<FileInfo> dbList = activity.repository.listResourceFiles(activity.resource.getUserId(), activity.resource.getResourceId());
                    List<FileInfo> newList = new ArrayList<FileInfo>();
                    for (FileInfo fileItem : pageList) {
                        // contains and indexOf match server pages with stored rows through
                        // FileInfo.equals. A matched page keeps the stored isLoaded, so an already
                        // downloaded page still shows as loaded.
                        if (dbList.contains(fileItem)) {
                            // 设置isLoad为之前保存的状态
                            fileItem.setIsLoaded(dbList.get(dbList.indexOf(fileItem)).getIsLoaded());
                        } else {
                            newList.add(fileItem);
                        }
                    }
                    // 保存新文件
                    activity.repository.saveResourceFiles(newList);

                    synchronized (this) {
                        // The list is cleared and refilled in place, so the object that onCreate
                        // passed to PageGridAdapter keeps its identity.
                        activity.pageList.clear();
                        activity.pageList.addAll(pageList);
                    }
                    // 更新GridView视图
                    Message msg = new Message();
                    // The message what 3 with arg1 1 is sent after the list is refilled, so
                    // MessageHandler's setPages sees the new pages.
                    msg.what = 3;
                    msg.arg1 = 1;
                    activity.handler.sendMessage(msg);
                } else if (resultCode == 0) {
                    String msg = result.getString("msg");
                    Message message = new Message();
                    message.what = 2;
                    Bundle bundle = new Bundle();
                    bundle.putString("info", msg);
                    message.setData(bundle);
                    activity.handler.sendMessage(message);
                }

            } catch (JSONException ex1) {
                ex1.printStackTrace();
                // The message what 1 is shown as the connect-error toast.
                activity.handler.sendEmptyMessage(1);
            }

        } else {
            activity.handler.sendEmptyMessage(1);
        }
    }
}
