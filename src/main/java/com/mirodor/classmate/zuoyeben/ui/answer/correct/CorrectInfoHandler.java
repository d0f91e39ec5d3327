/*
 * Turns the integer codes posted by the background runnables into UI work on CorrectInfoActivity:
 * the progress dialog, toasts, closing the screen, handing the question list to the adapter, and
 * switching the add-error button of one list row. The switch handles codes 1 through 8 and has no
 * default, so any other code is ignored.
 */
package com.mirodor.classmate.zuoyeben.ui.answer.correct;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.mirodor.classmate.zuoyeben.R;
import com.mirodor.classmate.zuoyeben.common.AppUtils;

/**
 * 作业提交界面的异步消息处理Handler
 *
 */
final class CorrectInfoHandler extends Handler {

    final CorrectInfoActivity activity;

    /**
     * The no-argument Handler constructor binds to the Looper of the thread that builds it. The
     * view and toast calls below are valid only if this object is created on the main thread.
     */
    CorrectInfoHandler(CorrectInfoActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
            case 1: // 显示进度对话框
                CorrectInfoActivity.showProgressDialog(activity);
                break;
            case 2: // 提交成功
                activity.dismissProgressDialog();
                Toast.makeText(activity, activity.getString(R.string.submit_succeed), Toast.LENGTH_SHORT).show();
                activity.finish();
                break;
            case 3: // 提交失败
                activity.dismissProgressDialog();
                Toast.makeText(activity, activity.getString(R.string.submit_failed), Toast.LENGTH_SHORT).show();
                break;
            case 4: // 获取错题失败
                Toast.makeText(activity, activity.getString(R.string.get_usererror_failed), Toast.LENGTH_SHORT).show();
                break;
            case 5: // 加载题目
                // Takes the same lock that LoadUserErrorsRunnable holds while it rewrites the
                // questions' layout modes, so the adapter is never handed a list in the middle of
                // an update.
                synchronized (activity.questions) {
                    activity.questionAdapter.setQuestions(activity.questions);
                }
                break;
            case 6: // 更新加错题的UI
                // The row is found by the tag string carried in the message Bundle. If no visible
                // row has that tag, findViewWithTag returns null and the update is dropped.
                String tagStr = msg.getData().getString("tag");
                View view = activity.questionList.findViewWithTag(tagStr);
                if (view == null)
                    return;
                // Values of arg1 other than 1 and 0 leave the button unchanged.
                Button btn_addError = view.findViewById(R.id.btn_vilqi_addError);
                // msg.arg1为1表示成功添加错题，为0表示从错题中删除题目成功。
                if (msg.arg1 == 1) {
                    btn_addError.setText(activity.getString(R.string.added));
                    btn_addError.setEnabled(false);
                } else if (msg.arg1 == 0) {
                    btn_addError.setText(activity.getString(R.string.add));
                    btn_addError.setEnabled(true);
                }
                break;
            case 7: // 处理加错题失败
                CorrectInfoActivity.showToast(activity, activity.getString(R.string.add_usererror_failed));
                // The failure toast is shown first, so the user sees it even when the row is gone.
                // The button is then set back to the enabled "add" state so the user can try
                // again.
                String tagStr2 = msg.getData().getString("tag");
                View view2 = activity.questionList.findViewWithTag(tagStr2);
                if (view2 == null)
                    return;
                Button btn_addError2 = view2.findViewById(R.id.btn_vilqi_addError);
                btn_addError2.setText(activity.getString(R.string.add));
                btn_addError2.setEnabled(true);
                break;
            case 8: // 返回主页
                // Sent by the runnables whenever a request throws ApiException. It logs out
                // through AppUtils towards HomeActivity and closes this screen.
                AppUtils.logout(activity, "HomeActivity");
                activity.finish();

                break;

        }
    }
}
