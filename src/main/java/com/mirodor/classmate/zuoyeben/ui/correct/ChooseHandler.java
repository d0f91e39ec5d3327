/*
 * Applies the activity's UI updates for messages that its listeners and background tasks post,
 * keyed by msg.what. List messages rebuild the student grid and, outside watchMode "1", the
 * question grid. Download and upload results count down pendingAutoCorrect and pendingSubmit, then
 * ask the activity whether the batch has finished. Progress messages show the shared dialog.
 * Messages 12 and 13 copy the selection into the session and open CorrectActivity. Every field it
 * reads or writes belongs to the activity it holds.
 */
package com.mirodor.classmate.zuoyeben.ui.correct;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.mirodor.classmate.zuoyeben.R;
import com.mirodor.classmate.zuoyeben.ui.login.LoginActivity;

final class ChooseHandler extends Handler {
	final ChooseActivity activity;

	ChooseHandler(ChooseActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
		// Same rebuild as message 1, but it also resets the selection and leaves the
		// pull-to-refresh state alone.
		case 11:// 重置各个列表并刷新
			if (activity.watchMode.equals("2")) {
				activity.visibleStudents = activity.getShowStudents();
			} else {
				activity.visibleStudents = activity.getShowStudents();
			}
			activity.studentGridAdapter.setData(activity.visibleStudents,
					activity.watchMode);
			// In watchMode "1" the question grid keeps its old data; any other mode reloads the
			// question list as well.
			if (!activity.watchMode.equals("1")) {
				activity.questions = activity.getShowQuestions();
				activity.questionGridAdapter.setQuestions(activity.questions,
						activity.watchMode);
			}
			activity.updateDownloadCount();
			activity.updateUploadCount();
			activity.resetSelection();
			activity.showAssignmentInfo();
			break;

		case 1: // 填充学生及试题列表并刷新
			if (activity.watchMode.equals("2")) {
				activity.visibleStudents = activity.getShowStudents();
			} else {
				activity.visibleStudents = activity.getShowStudents();
			}
			activity.studentGridAdapter.setData(activity.visibleStudents,
					activity.watchMode);
			Log.d(ChooseActivity.TAG,
					"student list:" + String.valueOf(activity.visibleStudents));
			if (!activity.watchMode.equals("1")) {
				activity.questions = activity.getShowQuestions();
				activity.questionGridAdapter.setQuestions(activity.questions,
						activity.watchMode);
			}
			activity.updateDownloadCount();
			activity.updateUploadCount();
			activity.showAssignmentInfo();
			// Clears isRefreshing, which PullRefreshListener checks; while the flag stays true,
			// every later pull takes that listener's else branch instead of refreshing.
			if (activity.pullToRefreshGrid != null) {
				activity.pullToRefreshGrid.e();
				activity.isRefreshing = false;
			}
			break;
		case 2: // 连接错误
			Toast.makeText(activity,
					activity.getString(R.string.connect_error),
					Toast.LENGTH_SHORT).show();
			break;
			
		case 3:// 下载成功
			// Each DownloadTask sends exactly one of 3 or 4, so this counter, which
			// DownloadClickListener set to the list size, reaches zero after the last task.
			activity.pendingAutoCorrect--;
			activity.checkAutoCorrectFinished();
			break;
		case 4: // 下载失败
			activity.pendingAutoCorrect--;
			activity.checkAutoCorrectFinished();
			Toast.makeText(activity, activity.getString(R.string.load_failed),
					Toast.LENGTH_SHORT).show();
			break;
		case 5: // 下载中
			// The bundle gives a name and a percentage. For example, info "Unit 3" with
			// mainProgress 40 shows the download label, then Unit 3, then the assignment label,
			// then ":40%".
			activity.showProgressDialog(activity.downloadingInfo);
			Bundle bdl = msg.getData();
			String dlinfo = bdl.getString("info");
			int progress = bdl.getInt("mainProgress");
			activity.progressInfoView.setText(activity.getResources()
					.getText(R.string.download)
					+ dlinfo
					+ activity.getResources().getText(R.string.de_assignment)
					+ ":" + progress + "%");
			activity.progressInfoView.setVisibility(View.VISIBLE);
			break;
		case 8: // 上传成功
			activity.pendingSubmit--;
			activity.checkSubmitFinished();
			break;
		case 9: // 上传失败
			activity.pendingSubmit--;
			activity.checkSubmitFinished();
			Toast.makeText(activity, activity.getString(R.string.submit_failed),
					Toast.LENGTH_SHORT).show();
			// After the last pending upload fails, control falls through into case 21 and
			// dismisses the progress dialog. Otherwise the dialog stays up for the remaining
			// tasks.
			if (activity.pendingSubmit != 0) {// 可能存在多个上传任务，只在所有任务结束后继续
				break;
			}
		case 21:
			activity.dismissProgressDialog();
			break;
		case 10: // 显示上传图标
			// Each SubmitTask sends this before it starts work, so a batch of several uploads
			// calls showProgressDialog once per task.
			activity.showProgressDialog(activity.submittingInfo);
			break;
		case 20: // 显示批改图标
			activity.showProgressDialog(activity.autoCorrectingInfo);
			break;
		case 12: // 启动批改页面
			// The session carries the whole selection to CorrectActivity, so all of these fields
			// are set before startActivity. Case 12 comes from PaperItemClickListener and case 13
			// from ClassItemClickListener; both copy the same fields.
			activity.session.setAssignment(activity.assignment);
			activity.session.setStudents(activity.visibleStudents);
			activity.session.setQuestions(activity.questions);
			activity.session.setCachedAnswers(activity.cachedAnswers);
			activity.session.setSelectedStuId(activity.selectedStuId);
			activity.session.setSelectedQuesId(activity.selectedQuesId);
			activity.session.setListMode(activity.listMode);
			activity.session.setSelectedStuIndex(activity.selectedStuIndex);
			activity.session.setSelectedQuesIndex(activity.selectedQuesIndex);
			activity.session.setWatchMode(activity.watchMode);
			activity.startActivity(new Intent(activity, CorrectActivity.class));
			break;
		case 13:
			activity.session.setAssignment(activity.assignment);
			activity.session.setStudents(activity.visibleStudents);
			activity.session.setQuestions(activity.questions);
			activity.session.setCachedAnswers(activity.cachedAnswers);
			activity.session.setSelectedStuId(activity.selectedStuId);
			activity.session.setSelectedQuesId(activity.selectedQuesId);
			activity.session.setListMode(activity.listMode);
			activity.session.setSelectedStuIndex(activity.selectedStuIndex);
			activity.session.setSelectedQuesIndex(activity.selectedQuesIndex);
			activity.session.setWatchMode(activity.watchMode);
			activity.startActivity(new Intent(activity, CorrectActivity.class));
			break;
		case 14: // 清空保存的密码并返回登录页
			// The password is blanked with a synchronous commit, so the write is finished before
			// LoginActivity starts and this activity finishes.
			SharedPreferences preferences = PreferenceManager
					.getDefaultSharedPreferences(activity.getApplicationContext());
			SharedPreferences.Editor editor = preferences.edit();
			editor.putString("defaultPassword", "");// 密码重置为空
			editor.commit();
			Intent intent = new Intent(activity, LoginActivity.class);
			activity.startActivity(intent);
			activity.finish();
			break;
		}
	}

}
