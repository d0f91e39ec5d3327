/*
 * Fetches the student's error-question list for the current assignment with the session token and
 * assignment id. It lets CorrectInfoActivity.parseErrorList fill activity.errorList, then flags
 * each question summary whose id matches an error entry's content. Results reach the screen only
 * through handler messages, and code 5 makes the adapter reload the flagged questions.
 */
package com.mirodor.classmate.zuoyeben.ui.answer.correct;

import android.util.Log;

import com.mirodor.classmate.zuoyeben.ApiException;
import com.mirodor.classmate.zuoyeben.common.AppUtils;
import com.mirodor.classmate.zuoyeben.common.MyApplication;
import com.mirodor.classmate.zuoyeben.model.QuestionSummary;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 加载错题列表
 *
 */
final class LoadUserErrorsRunnable implements Runnable {

    final CorrectInfoActivity activity;

    LoadUserErrorsRunnable(CorrectInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // The request stage sends 8 on ApiException and 4 on any other error. The parse stage
        // logs its errors and sends 4. resultCode 1 maps the errors, 0 sends 4, and other
        // codes send nothing.
        String str;
		try {
            String tokenId = activity.session.getTokenId();
            String assignmentId = activity.assignmentId;
			String url = MyApplication.getServerUrl()
					+ "/cloudmate/mobile/StudentUserError.action?getUserErrorListByAssignment=";
			Map<String, String> params = new HashMap<>();
			params.put("tokenId", tokenId);
			params.put("assignmentId", assignmentId);
			str = AppUtils.postForm(url, params, -1, -1);
		} catch (ApiException e) {
            activity.handler.sendEmptyMessage(8);
            return;
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(CorrectInfoActivity.logTag, "responseMsg is null");
            activity.handler.sendEmptyMessage(4); // 获取错题失败
            return;
        }
        // str is always assigned here, because every catch in the block above returns.
        try {
            // 需要把json字符串转变为对象字段
            JSONObject obj = new JSONObject(str);
            int res = obj.getInt("resultCode");

            if (res == 1) { // 返回正确
                CorrectInfoActivity.parseErrorList(activity, str);

                // 错题与试题条目关联
                synchronized (activity.questions) {
                    // Every question is first reset to layout mode 0, so a question no longer in
                    // the error list loses its earlier flag. A match sets mode 1 and stops
                    // scanning errorList. For example, questions q1 and q2 with one error entry q2
                    // end as q1=0 and q2=1.
                    for (QuestionSummary tm : activity.questions) {
                        tm.setLayoutMode(0);
                        for (CorrectionItem um : activity.errorList) {
                            if (tm.getQuestionId().equals(um.getContent())) {
                                tm.setLayoutMode(1);
                                break;
                            }
                        }
                    }
                    // The message is posted while the lock is still held. The handler's case 5
                    // takes the same lock on the main thread, so it waits until this block has
                    // finished.
                    activity.handler.sendEmptyMessage(5); // 加载题目
                }
            } else if (res == 0) {
                activity.handler.sendEmptyMessage(4);
            }
        } catch (Exception e) {
            e.printStackTrace();
            activity.handler.sendEmptyMessage(4); // 获取错题失败
            return;
        }
    }
}
