/*
 * Shows a graded homework assignment with its per-question results and the student's total score,
 * and offers a button to submit corrections. onCreate loads the assignment and its sorted question
 * summaries from DataRepository and builds the views. onResume reloads the questions, decides
 * whether the submit button is visible, and starts loading the error list unless the session is
 * offline. The static helpers take the activity as a parameter, so the handler, click, dialog and
 * runnable objects built here can drive the progress dialog, toast, error-list parsing and upload
 * through it. submitAnswers zips the answer folder, uploads it, deletes the local files, and marks
 * the assignment status "4" only when the server reports success.
 */
package com.mirodor.classmate.zuoyeben.ui.answer.correct;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.mirodor.classmate.zuoyeben.R;
import com.mirodor.classmate.zuoyeben.UserSession;
import com.mirodor.classmate.zuoyeben.common.AppUtils;
import com.mirodor.classmate.zuoyeben.common.AnswerSubmitter;
import com.mirodor.classmate.zuoyeben.common.MyApplication;
import com.mirodor.classmate.zuoyeben.common.ZipUtils;
import com.mirodor.classmate.zuoyeben.database.DataRepository;
import com.mirodor.classmate.zuoyeben.model.Homework;
import com.mirodor.classmate.zuoyeben.model.QuestionSummary;
import com.mirodor.classmate.zuoyeben.ui.adapter.QuestionListAdapter;
import com.mirodor.classmate.zuoyeben.ui.webview.WebViewActivity;
import com.mirodor.classmate.zuoyeben.ui.widget.CustomDialogBuilder;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CorrectInfoActivity extends Activity {
	static final String logTag = "ASM-" + CorrectInfoActivity.class.getSimpleName();
	/**
	 * Created in the constructor, so it already exists when initViews passes it to
	 * QuestionListAdapter.
	 */
	Handler handler;
	UserSession session;
	String assignmentId;
	private String language;
	DataRepository dataManager;// 数据管理
	ListView questionList; // 显示评判情况信息的listview
	QuestionListAdapter questionAdapter; // questionList的自定义adapter
	ProgressDialog progressDialog;// 进度框
	Homework assignment; // 作业信息
	List<QuestionSummary> questions; // 作业下的题目信息
	/** 答案错了的题目评判信息 **/
	List<CorrectionItem> errorList;
	private Button submitButton; // 提交按钮
	Toast toast;

	/**
	 * Creates the dialog lazily if needed, and calls show only when it is not already visible and
	 * the activity is not finishing.
	 */
	static void showProgressDialog(CorrectInfoActivity activity) {
		if (activity.progressDialog == null) {
			activity.createProgressDialog();
		}
		if (!activity.progressDialog.isShowing() && !activity.isFinishing()) {
			activity.progressDialog.show();
		}
	}

	/**
	 * One Toast is reused, so a new message replaces the text of the current one instead of
	 * queuing another toast.
	 */
	static void showToast(CorrectInfoActivity activity, String message) {
		if (activity.toast == null) {
			activity.toast = Toast.makeText(activity, message, Toast.LENGTH_SHORT);
		} else {
			activity.toast.setText(message);
		}
		activity.toast.show();
	}

	/**
	 * Does nothing when the file is absent; the boolean returned by delete is ignored.
	 */
	static void deleteLocalFile(String strFileName) {
		File file = new File(strFileName);
		if (file.exists()) {
			file.delete();
		}
	}

	public CorrectInfoActivity() {
		toast = null;
		handler = new CorrectInfoHandler(this);
	}

	private void initViews() {
		setContentView(R.layout.activity_correct_info);

		TextView name = (TextView) findViewById(R.id.tv_aci_assignmentName);
		name.setText(assignment.getAssignmentName());

		TextView assignmentScore = (TextView) findViewById(R.id.tv_aci_assignmentScore);
		assignmentScore.setText(assignment.getScore());

		TextView studentScore = (TextView) findViewById(R.id.tv_aci_studentScore);
		// Adds up the studentScore strings, for example "2.5" + "3" gives 5.5, shown as "5.5"; a
		// value that is not numeric makes parseFloat throw.
		float score = 0;
		for (QuestionSummary link : questions) {
			score += Float.parseFloat(link.getStudentScore());
		}
		studentScore.setText(String.valueOf(score));

		questionList = (ListView) findViewById(R.id.lv_aci_questionInfo);
		questionAdapter = new QuestionListAdapter(assignment, questions, CorrectInfoActivity.this, handler);
		questionList.setAdapter(questionAdapter);

		// The dialog is built here up front; showProgressDialog still checks for null before using
		// it.
		createProgressDialog();

		submitButton = (Button) findViewById(R.id.btn_aci_submit);
		submitButton.setOnClickListener(new SubmitClickListener(this));
	}

	/** 解析服务器返回的用户错题信息 **/
	static void parseErrorList(CorrectInfoActivity activity, String json) throws JSONException {
		// A missing "userErrorList" key or a missing field in any entry throws JSONException,
		// after the list may already be cleared or partly filled.
		JSONArray array = new JSONObject(json).getJSONArray("userErrorList");
		// The list is cleared first, so each load replaces the previous entries instead of
		// appending to them.
		activity.errorList.clear();
		for (int i = 0; i < array.length(); i++) {
			JSONObject object = array.getJSONObject(i);
			CorrectionItem item = new CorrectionItem();
			item.setAssignmentId(object.getString("assignmentId"));
			item.setAssignmentName(object.getString("assignmentName"));
			// The item's content is filled from the entry's questionId.
			item.setContent(object.getString("questionId"));
			item.setUserId(object.getString("userId"));
			item.setSchemaId(object.getString("schemaId"));
			item.setSubjectId(object.getString("subjectId"));
			item.setChapterId(object.getString("chapterId"));
			item.setSectionId(object.getString("sectionId"));
			item.setClassId(object.getString("classId"));
			activity.errorList.add(item);
		}
	}

	final void createProgressDialog() {
		progressDialog = new ProgressDialog(CorrectInfoActivity.this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setIndeterminate(false);
		progressDialog.setMessage(getString(R.string.submitting_info));
		// Back presses do not close the dialog; it stays up until the code dismisses it.
		progressDialog.setCancelable(false);
	}

	/**
	 * Null-safe, so it can be called even if the dialog was never created or is already hidden.
	 */
	final void dismissProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	static void showSubmitDialog(CorrectInfoActivity activity) {
		CustomDialogBuilder builder = new CustomDialogBuilder(activity);
		builder.setTitle(activity.getString(R.string.prompt));
		builder.setMessage(activity.getString(R.string.submit_warning));
		// Both button listeners receive the activity so they can act on it when pressed.
		builder.setPositiveButton(activity.getString(R.string.confirm), new ConfirmDialogListener(activity));
		builder.setNegativeButton(activity.getString(R.string.cancel2), new DismissDialogListener(activity));
		builder.create().show();
	}

	/** 将作业及答题信息写入作业目录下的json.ini **/
	public static void saveAnswerJson(Homework assignment, List<QuestionSummary> questions, String userId)
			throws JSONException {
		JSONObject object = new JSONObject();
		object.put("assignmentId", assignment.getAssignmentId());
		object.put("assignmentName", assignment.getAssignmentName());
		object.put("assignmentType", assignment.getAssignmentType());
		object.put("creatorId", assignment.getCreatorId());
		object.put("score", assignment.getScore());
		object.put("createTime", assignment.getCreateTime());
		object.put("startTime", assignment.getStartTime());
		object.put("finishTime", assignment.getFinishTime());
		object.put("limitTime", assignment.getLimitTime());
		object.put("remindTime", assignment.getRemindTime());
		object.put("schemaId", assignment.getSchemaId());
		object.put("subjectId", assignment.getSubjectId());
		object.put("chapterId", assignment.getChapterId());
		object.put("sectionId", assignment.getSectionId());
		object.put("userId", assignment.getUserId());
		object.put("classId", assignment.getClassId());
		object.put("fromUserId", assignment.getFromUserId());
		object.put("assignTime", assignment.getAssignTime());
		object.put("beginAnswerTime", assignment.getBeginAnswerTime());
		object.put("endAnswerTime", assignment.getEndAnswerTime());
		object.put("beginSubmitTime", assignment.getBeginSubmitTime());
		object.put("endSubmitTime", assignment.getEndSubmitTime());
		object.put("beginSendbackTime", assignment.getBeginSendbackTime());
		object.put("endSendbackTime", assignment.getEndSendbackTime());
		object.put("term", assignment.getTerm());
		object.put("statusId", assignment.getStatusId());
		// When questions is null or empty, the "answerList" key is left out of the JSON entirely.
		if (questions != null && questions.size() != 0) {
			JSONArray array = new JSONArray();
			for (QuestionSummary link : questions) {
				JSONObject answer = new JSONObject();
				answer.put("questionId", link.getQuestionId());
				answer.put("assignmentId", link.getAssignmentId());
				answer.put("questionName", link.getQuestionName());
				answer.put("questionType", link.getQuestionType());
				answer.put("questionNum", link.getQuestionNum());
				answer.put("score", link.getScore());
				answer.put("subScore", link.getSubScore());
				answer.put("description", link.getDescription());
				answer.put("userId", link.getUserId());
				answer.put("objAnswer", link.getObjAnswer());
				answer.put("optionsNum", link.getOptionsNum());
				answer.put("studentObjAnswer", link.getStudentObjAnswer());
				// The file name is always built from the question id, for example "q12" gives
				// "q12_a.kdl", whatever value the summary holds.
				answer.put("studentSubjFile", link.getQuestionId() + "_a.kdl");
				answer.put("studentScore", link.getStudentScore());
				// "0" is written as is and any other value, such as "2", is written as "1"; a null
				// needCorrect throws NullPointerException.
				answer.put("needCorrect", link.getNeedCorrect().equals("0") ? link.getNeedCorrect() : "1");
				answer.put("answerTime", link.getAnswerTime());
				answer.put("remark", link.getRemark());
				array.put(answer);
			}
			object.put("answerList", array);
		}
		// This is the same assignment folder that submitAnswers zips, so json.ini is part of the
		// upload.
		String path = AppUtils.getAnswerPath(userId, assignment.getAssignmentId())
				+ File.separator + assignment.getAssignmentId() + File.separator + "json.ini";
		AppUtils.writeStringToFile(object.toString(), path);
	}

	/** 打包并上传作业答案,成功后更新本地作业状态 **/
	static boolean submitAnswers(CorrectInfoActivity activity) throws IOException, JSONException {
		String tokenId = activity.session.getTokenId();
		String assignmentId = activity.assignment.getAssignmentId();
		String classId = activity.assignment.getClassId();
		String userId = activity.session.getUserId();
		// The zip is written next to the answer folder, for example "<answerPath>/A1_a.zip" for
		// the folder "<answerPath>/A1".
		String answerDir = AppUtils.getAnswerPath(userId, assignmentId) + File.separator + assignmentId;
		String zipPath = AppUtils.getAnswerPath(userId, assignmentId) + File.separator + assignmentId + "_a.zip";
		// Zipping must finish before the upload; an IOException here propagates before any file is
		// deleted.
		ZipUtils.zip(answerDir, zipPath);
		File file = new File(zipPath);
		Log.d(logTag, "upload fileName:" + zipPath);
		// The three string literals are passed to the submitter as they are.
		String response = AnswerSubmitter.submitAnswers(tokenId, assignmentId, classId, "false", "0", "1", file);
		// The zip and json.ini are deleted right after the call returns, whether or not the upload
		// succeeded.
		deleteLocalFile(zipPath);
		deleteLocalFile(answerDir + File.separator + "json.ini");
		// A null response makes the method return false without changing the assignment.
		if (response == null) {
			Log.d(logTag, "responseMsg is null");
		} else {
			Log.d(logTag, "submit|" + response);
			// Only resultCode 1 updates the status to "4" and saves it locally; any other code
			// returns false, and a reply that is not JSON or has no resultCode throws
			// JSONException.
			if (new JSONObject(response).getInt("resultCode") == 1) {
				activity.assignment.setStatusId("4");
				activity.dataManager.updateAssignment(activity.assignment.toContentValues(), assignmentId, userId, classId);
				return true;
			}
		}
		return false;
	}

	public void doBtnAction(View view) {
		// Only the statistics view is handled; other ids fall through and do nothing.
		switch (view.getId()) {
			case R.id.ll_aci_statistics:
				// Clicks that AppUtils.isRepeatedClick1s reports as repeats are ignored, so the
				// page is not opened twice.
				if (!AppUtils.isRepeatedClick1s()) {
					String param1 = assignment.getAssignmentId();
					String param2 = assignment.getClassId();
					String param3 = assignment.getFromUserId();
					String param4 = assignment.getUserId();
					String param5 = session.getTokenId();
					String param6 = AppUtils.getLanguage(this);
					// The query string is built by plain concatenation of assignment, session and
					// language values, then handed to WebViewActivity under the "url" extra.
					String url = MyApplication.getServerUrl()
							+ "/cloudmate/AssignmentStatistics.action?assignmentStatisticsOfStudent=&assignmentId=" + param1
							+ "&classId=" + param2 + "&fromUserId=" + param3 + "&studentId=" + param4 + "&lang=" + param6
							+ "&fromMoblie=1&tokenId=" + param5 + "&lang=" + param6;

					Intent intent2 = new Intent();
					intent2.setClass(CorrectInfoActivity.this, WebViewActivity.class);
					intent2.putExtra("url", url);
					this.startActivity(intent2);
				}
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		dataManager = new DataRepository(this);
		// Created here so that parseErrorList always has a list to clear and fill.
		errorList = new ArrayList<>();
		session = UserSession.getInstance();

		assignmentId = this.getIntent().getStringExtra("assignmentId");// 作业id
		String classId = this.getIntent().getStringExtra("classId");// 班级id
		String userId = session.getUserId();
		// initViews reads this assignment directly, so the lookup by assignment, user and class id
		// from the intent must find a row.
		assignment = dataManager.findAssignment(assignmentId, userId, classId);// 获取作业信息

		questions = dataManager.listQuestionSummaries(assignmentId, session.getUserId());
		// The order comes from QuestionSummary's own compareTo.
		Collections.sort(questions);

		initViews();
	}

	@Override
	protected void onDestroy() {
		// The dialog is closed before the activity is torn down so it is not left attached to a
		// destroyed window.
		dismissProgressDialog();
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		AppUtils.syncLanguage(this);
		Locale locale = getResources().getConfiguration().locale;
		boolean isEnglish = locale != null && Locale.ENGLISH.getLanguage().equals(locale.getLanguage());
		// Any locale whose language is not English, including a null locale, maps to "zh".
		language = isEnglish ? "en" : "zh";

		// 刷新列表数据,确保数据及时更新
		questions = dataManager.listQuestionSummaries(assignmentId, session.getUserId());
		Collections.sort(questions);
		// The adapter gets the freshly loaded list, so corrections made on other screens show up
		// on return.
		questionAdapter.setQuestions(questions);
		// 显示隐藏提交信息的按钮
		int assignmentStatus = Integer.parseInt(assignment.getStatusId()); // 获取作业状态
		// The button can only appear for status 8 or 9; parseInt throws if statusId is not
		// numeric.
		if (assignmentStatus == 8 || assignmentStatus == 9) {
			boolean needSubmitCorrect = false;// 是否需要提交订正信息
			boolean finishSubmitCorrect = true;// 是否完成提交订正信息
			if (questions != null) {
				// "1" marks a question still to be corrected and "2" one that needs submitting but
				// is done. For example, ["0","2","2"] shows the button, ["2","1"] hides it, and
				// all "0" hides it.
				for (QuestionSummary link : questions) {
					if (link.getNeedCorrect().equals("1")) {
						needSubmitCorrect = true;
						finishSubmitCorrect = false;// 有的问题还没订正,则认为没有完成订正
					} else if (link.getNeedCorrect().equals("2")) {
						needSubmitCorrect = true;
					}
				}
			}
			// 如果需要提交订正信息,并且所有题目都已订正,则显示提交按钮
			if (needSubmitCorrect && finishSubmitCorrect) {
				submitButton.setVisibility(View.VISIBLE);
			} else {
				submitButton.setVisibility(View.GONE);
			}
		} else {
			submitButton.setVisibility(View.GONE);
		}

		// 离线模式下不显示提交按钮
		if (session.isOffline()) {
			// Offline mode overrides the visibility chosen above.
			submitButton.setVisibility(View.GONE);
		}
		// 加载错误信息
		if (session.isOffline()) {
			// When offline, the error list is not loaded and only a toast is shown.
			Toast.makeText(this, getString(R.string.offline_usererror_info), Toast.LENGTH_SHORT).show();
		} else {
			// Runs on every resume on a background thread, with the activity passed to the
			// runnable.
			new Thread(new LoadUserErrorsRunnable(this)).start();
		}
	}
}
