/*
 * Applies CorrectActivity UI changes per message: sets or clears the operating flag, reloads the
 * question page and answer state, refreshes scores, closes the loading dialog, or shows a no-score
 * toast.
 */
package com.mirodor.classmate.zuoyeben.ui.correct;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.mirodor.classmate.zuoyeben.R;

final class CorrectActivityHandler extends Handler {
	final CorrectActivity activity;

	CorrectActivityHandler(CorrectActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
		case 18: // 标记为操作中
			activity.operating = true; 
			break;
		case 19: // 取消操作中标记
			activity.operating = false;
			break;
		case 7:
			// Same question, next student: the page is loaded only if it is not loaded yet.
			if (!activity.hasQuestionImage) {
				activity.loadQuestionPage();
			}
			activity.loadAnswerState();
			break;
		// Unlike message 7, this one always reloads the question page before loading the answer
		// state.
		case 6:
			activity.loadQuestionPage();
			activity.loadAnswerState();
			break;
		case 15: // 刷新成绩
			activity.refreshScoreInfo();
			break;
		case 16: // 关闭加载dialog
			activity.dismissProgressDialog();
			break;
		case 17: // 显示“本科目尚无评分信息”
			Toast.makeText(activity, activity.getString(R.string.no_score),
					Toast.LENGTH_SHORT).show();
			break;
		}
	}
}
