/*
 * Posts one question to the server's add-user-error action off the main thread and reports the
 * outcome to the owning adapter's handler as a Message. A failed request ends in what 8 for an
 * ApiException or what 7 otherwise. A received response ends in what 6, with arg1 telling success,
 * refusal or an unreadable reply. The question summary's layout mode is set to 1 on success and 0
 * on an unreadable reply, and each message except what 8 carries a "tag" string.
 */
package com.mirodor.classmate.zuoyeben.ui.adapter;

import android.os.Bundle;
import android.os.Message;

import com.mirodor.classmate.zuoyeben.ApiException;
import com.mirodor.classmate.zuoyeben.UserSession;
import com.mirodor.classmate.zuoyeben.common.AppUtils;
import com.mirodor.classmate.zuoyeben.common.MyApplication;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

final class AddErrorTask implements Runnable {
    final AddErrorClickListener listener;

    AddErrorTask(AddErrorClickListener listener) {
        this.listener = listener;
    }

    @Override
    public final void run() {
        String tokenId = UserSession.getInstance().getTokenId();
        String assignmentId = listener.item.getAssignmentId();
        String questionId = listener.item.getQuestionId();
        // The class id comes from the adapter's assignment, not from the question, so every row of
        // one adapter posts the same class id.
        String classId = listener.owner.assignment.getClassId();

        String response;
        try {
            String url = MyApplication.getServerUrl() + "/cloudmate/mobile/StudentUserError.action?addUserError=";
            Map<String, String> params = new HashMap<>();
            params.put("tokenId", tokenId);
            params.put("assignmentId", assignmentId);
            params.put("questionId", questionId);
            params.put("classId", classId);
            response = AppUtils.postForm(url, params, -1, -1);
        } catch (ApiException apiException) {
            listener.owner.handler.sendEmptyMessage(8);
            return;
        } catch (Exception exception) {
            exception.printStackTrace();

            Message message = new Message();
            message.what = 7;
            Bundle bundle = new Bundle();
            // The adapter's item at the stored position is cast to String and sent as "tag"; the
            // cast fails if that item is not a String.
            bundle.putString("tag", (String) listener.owner.getItem(listener.position));
            message.setData(bundle);
            listener.owner.handler.sendMessage(message);
            return;
        }
        try {
            JSONObject json = new JSONObject(response);
            int resultCode = json.getInt("resultCode");
            Message message = new Message();
            // resultCode 1 gives arg1 1 and sets the summary to layout mode 1; any other code
            // gives arg1 2 and leaves the mode as it was.
            if (resultCode == 1) {
                message.what = 6;
                message.arg1 = 1;
                listener.item.setLayoutMode(1);
            } else {
                message.what = 6;
                message.arg1 = 2;
            }

            Bundle bundle = new Bundle();
            bundle.putString("tag", (String) listener.owner.getItem(listener.position));
            message.setData(bundle);
            listener.owner.handler.sendMessage(message);
        } catch (Exception jsonException) {
            // Reached when the reply is not JSON or lacks an integer resultCode; arg1 0 and layout
            // mode 0 mark this case.
            jsonException.printStackTrace();

            Message message = new Message();
            message.what = 6;
            message.arg1 = 0;
            listener.item.setLayoutMode(0);
            Bundle bundle = new Bundle();
            bundle.putString("tag", (String) listener.owner.getItem(listener.position));
            message.setData(bundle);
            listener.owner.handler.sendMessage(message);
        }
    }
}
