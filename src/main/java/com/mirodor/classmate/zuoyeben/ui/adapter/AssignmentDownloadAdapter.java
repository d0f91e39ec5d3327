/*
 * Lists downloadable assignments and downloads them. downloadAssignment calls downloadAndUnzip,
 * where downloadFile fetches the zip by HTTP onto external storage and ZipUtils unzips it.
 * loadAssignmentFromIni then parses the .ini JSON, using parseQuestions for its questions, and
 * replaces the stored assignment and questions in DataRepository. Progress is shared through
 * MyApplication.getItems(), keyed by the string getItem returns. downloadFile writes each matching
 * Item's count and posts it to progressHandler, and getView reads it back to choose between the
 * progress ring, the download button and the open button. requestAssignmentStatus separately
 * fetches the server status and reports it to the JumpHandler.
 */
package com.mirodor.classmate.zuoyeben.ui.adapter;

import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.mirodor.classmate.zuoyeben.R;
import com.mirodor.classmate.zuoyeben.UserSession;
import com.mirodor.classmate.zuoyeben.common.AppUtils;
import com.mirodor.classmate.zuoyeben.common.Item;
import com.mirodor.classmate.zuoyeben.common.MyApplication;
import com.mirodor.classmate.zuoyeben.common.ZipUtils;
import com.mirodor.classmate.zuoyeben.database.DataRepository;
import com.mirodor.classmate.zuoyeben.model.HomeworkDetail;
import com.mirodor.classmate.zuoyeben.model.Question;
import com.mirodor.classmate.zuoyeben.model.SubjectInfo;
import com.mirodor.classmate.zuoyeben.ui.widget.CircleProgress;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.ZipException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 作业下载列表的适配器, 提供获取作业列表数据和与之关联对象数据以及管理对象数据的功能.
 * 下载过程中向进度处理器发送消息来更新各个作业项的下载进度条
 */
public final class AssignmentDownloadAdapter extends BaseAdapter {

	/**
	 * 调试标签
	 */
	static final String logTag = "ASM-" + AssignmentAdapter.class.getSimpleName();
	
	/**
	 * 预存的条目数据
	 */
	private List<HomeworkDetail> items;
	
	/**
	 * 绑定的UserSession对象
	 */
	UserSession userSession;
	
	/**
	 * 发送进度更新事件的对象保持器
	 */
	Handler progressHandler;
	
	/**
	 * 跳转事件的处理对象
	 */
	Handler handler;
	
	/**
	 * 当前上下文
	 */
	Context context;
	
	/**
	 * 被选中的条目的位置索引
	 */
	int selectedIndex;
	
	/**
	 * 构造器
	 * 
	 * @param context	上下文
	 * @param items		条目数据的集合
	 * @param handler	发送进度更新事件的对象保持器
	 */
	public AssignmentDownloadAdapter(Context context, List<HomeworkDetail> items, Handler handler) {
		// The constructor's handler argument goes to progressHandler for download progress; this
		// field instead gets a JumpHandler built on this adapter, and requestAssignmentStatus
		// posts its results to it.
		this.handler = new JumpHandler(this);
		this.context = context;
		// The given references are copied into a list the adapter owns, so later changes to the
		// caller's list do not show until setItems is called.
		this.items = new ArrayList<HomeworkDetail>();
		this.items.addAll(items);
		userSession = UserSession.getInstance();
		this.progressHandler = handler;
		selectedIndex = 0;
	}
	
	/**
	 * 解析指定的ini文本，作为试题列表返回
	 * 
	 * @param userId 关联的用户的id
	 * @param str	ini 文本
	 * @return	试题列表
	 * @throws JSONException 
	 */
	private static List<Question> parseQuestions(String userId, String str) throws JSONException {
		JSONObject json;
		json = new JSONObject(str);
		// Every listed key must be present in every element of questionList, because getString
		// throws JSONException on a missing key. One incomplete question therefore aborts the
		// whole parse and no list is returned, while an empty questionList gives an empty list.
		JSONArray questionList = json.getJSONArray("questionList");
		List<Question> exams = new ArrayList<Question>();
		for (int i = 0; i < questionList.length(); i++) {
			JSONObject questionObject = questionList.getJSONObject(i);
			Question question = new Question();
			question.setSubScore(questionObject.getString("subScore"));
			question.setSubQuestionCount(questionObject.getString("subQuestionCount"));
			question.setQuestionId(questionObject.getString("questionId"));
			question.setAnswer(questionObject.getString("answer"));
			question.setCreatorId(questionObject.getString("creatorId"));
			question.setScore(questionObject.getString("score"));
			question.setSubQueCount(questionObject.getString("subQueCount"));
			question.setQuestionBankType(questionObject.getString("questionBankType"));
			question.setAssignmentId(questionObject.getString("assignmentId"));
			question.setOptionsNum(questionObject.getString("optionsNum"));
			question.setQuestionNum(questionObject.getString("questionNum"));
			question.setQuestionName(questionObject.getString("questionName"));
			question.setDescription(questionObject.getString("description"));
			question.setQuestionType(questionObject.getString("questionType"));
			question.setOptionsCount(questionObject.getString("optionsCount"));
			// userId comes from the caller, not from the JSON, so each question is tied to the
			// local user whose assignment is being loaded.
			question.setUserId(userId);
			exams.add(question);
		}
		return exams;
	}

	/**
	 * 向服务器查询当前学生的作业状态，记录到数据仓库后通知跳转处理器
	 * 
	 * @param adapter	适配器
	 * @param assignment	指定的作业
	 */
	static void requestAssignmentStatus(AssignmentDownloadAdapter adapter, HomeworkDetail assignment) {
		String url = MyApplication.getServerUrl() + "/cloudmate/mobile/StudentAssignment.action?getStatusIdByStuIdAndAsmId=";
		Map<String, String> params = new HashMap<String, String>();
		params.put("tokenId", UserSession.getInstance().getTokenId());
		// The query parameter name is part of the URL; tokenId and asmId are sent as form fields.
		params.put("asmId", assignment.getAssignmentId());
		try {
			String response = AppUtils.postForm(url, params, 10000, 10000);
			JSONObject json = new JSONObject(response);
			Log.d(logTag, "get self asm status responseMsg:" + response);
			// Only errorCode 0 counts as success. Any other code, and any exception (network,
			// malformed JSON, a missing key or a non-numeric statusId in parseInt), ends in an
			// empty message 1 to the jump handler.
			if (json.getInt("errorCode") == 0) {
				String statusId = json.getString("statusId");
				assignment.setSelfStatusId(statusId);
				// The status is written to the in-memory assignment and to the stored row before
				// branching, so both outcomes leave the repository updated.
				ContentValues values = new ContentValues();
				values.put("selfStatusId", assignment.getSelfStatusId());
				new DataRepository(adapter.context.getApplicationContext()).updateAssignmentDetail(values,
						assignment.getAssignmentId(), assignment.getUserId(), assignment.getClassId());
				// Example: statusId "3" sends empty message 1, while "4" or "7" sends message 0
				// carrying assignmentId and classId in its Bundle.
				if (Integer.parseInt(statusId) < 4) {
					adapter.handler.sendEmptyMessage(1);
					return;
				}
				Message msg = new Message();
				msg.what = 0;
				Bundle b = new Bundle();
				b.putString("assignmentId", assignment.getAssignmentId());
				b.putString("classId", assignment.getClassId());
				msg.setData(b);
				adapter.handler.sendMessage(msg);
				return;
			}
			adapter.handler.sendEmptyMessage(1);
		} catch (Exception e) {
			e.printStackTrace();
			adapter.handler.sendEmptyMessage(1);
		}
	}

	/**
	 * 下载指定的作业的试卷文件，并解压存储到指定的储存器（SD卡）中；
	 * 接着，以sqlite的方式将数据填到数据表中
	 * 
	 * @param assignment	指定的作业
	 * @param tag	作业的标签
	 * @return	若下载失败或解析失败，则返回false；否则返回true
	 */
	private boolean downloadAndUnzip(HomeworkDetail assignment, String tag) {
		String assignmentId = assignment.getAssignmentId();
		String fileUrl = assignment.getFileUrl();
		// The zip and the unzip directory share one folder per user and assignment. For assignment
		// id 42 the zip is <folder>/42.zip, it unpacks to <folder>/42, and loadAssignmentFromIni
		// then reads <folder>/42/42.ini.
		String zipPath = AppUtils.getOriginalPathK(assignment.getUserId(), assignmentId)
				+ File.separator + assignmentId + ".zip";
		try {
			// 由url下载文件到指定目录下
			if (downloadFile(fileUrl, zipPath, tag)) {
				String destPath = AppUtils.getOriginalPathK(assignment.getUserId(), assignmentId)
						+ File.separator + assignmentId;
				File file = new File(zipPath);
				// 解压到指定的目录下
				ZipUtils.unzip(file, destPath);
				File destDir = new File(destPath);
				// 压缩包与解压目录都存在时解析作业
				if (file.exists() && destDir.exists()) {
					return loadAssignmentFromIni(assignment,
							AppUtils.getOriginalPathK(assignment.getUserId(), assignmentId)
							+ File.separator + assignmentId);
				} else {
					return false;
				}
			} else {
				return false;
			}
		} catch (ZipException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 供其他类调用的下载入口
	 * 
	 * @param adapter	适配器
	 * @param assignment	指定的作业
	 * @param tag	作业的标签
	 * @return	同 downloadAndUnzip
	 */
	static boolean downloadAssignment(AssignmentDownloadAdapter adapter, HomeworkDetail assignment, String tag) {
		// Runs the whole download and parse on the calling thread. Android rejects network access
		// on the main thread, and here that would be caught inside downloadFile and surface as
		// false.
		return adapter.downloadAndUnzip(assignment, tag);
	}

	/**
	 * @param urlString
	 *            fileUrl
	 * @param filePath
	 *            保存的文件路径
	 * @param tag
	 *            作业ID+用户ID+班级ID
	 * @return 下载成功则返回true, 否则返回false
	 */
	private boolean downloadFile(String urlString, String filePath, String tag) {
		// 如果相等的话表示当前的sdcard挂载在手机上并且是可用的
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			// Missing parent folders are created first; the result of mkdirs is not checked, so a
			// failure shows up when the FileOutputStream below throws and the method returns
			// false.
			File file = new File(filePath);
			File dir = file.getParentFile();
			if (!dir.exists()) {
				dir.mkdirs();
			}
			HttpURLConnection conn = null;
			InputStream is = null;
			FileOutputStream fos = null;
			try {
				URL url = new URL(urlString);
				conn = (HttpURLConnection) url.openConnection();
				// 超时响应时间为30秒
				conn.setReadTimeout(30 * 1000);
				conn.setConnectTimeout(30 * 1000);
				conn.setDoInput(true);
				conn.setDoOutput(true);
				conn.setUseCaches(false);
				conn.setRequestMethod("POST");
				// 获取连接
				conn.connect();
				// This is -1 when the server sends no length, and the computed percent is then
				// reported as 0.
				int fileLength = conn.getContentLength();
				Log.d(logTag, "fileLength:" + fileLength);
				// 获取输入流
				is = conn.getInputStream();
				// 创建字节流输出对象
				fos = new FileOutputStream(file);

				// 定义数据读取的缓存容器（大小）
				byte[] buffer = new byte[4096];
				// 定义读取数据的长度
				int len = 0;
				int count = 0;

				// The shared Item list is searched by the tag, which is assignment id, user id and
				// class id joined as getItem builds it. Only the first matching Item is updated;
				// if none matches, only the message below carries the progress.
				List<Item> items = MyApplication.getItems();
				Item searchItem = new Item(tag);
				while ((len = is.read(buffer, 0, buffer.length)) != -1) {
					fos.write(buffer, 0, len);
					count += len;
					final double t1 = count;
					final double t2 = fileLength;
					// The cast truncates: after 1000 of 3000 bytes the percent is 33, after all
					// 3000 it is 100.
					final int mainProgress = fileLength > 0 ? (int) ((t1 * 1.0 / t2 * 1.0) * 100) : 0;
					for (Item item : items) {
						if (item.equals(searchItem)) {
							item.setCount(mainProgress);
							break;
						}
					}

					// One message goes out per read of up to 4096 bytes: what 5, arg1 0, the
					// percent under "mainProgress" and the row key under "tag", so the receiver
					// can tell which download it belongs to.
					Message msg = new Message();
					msg.what = 5;
					msg.arg1 = 0;
					Bundle b = new Bundle();
					b.putInt("mainProgress", mainProgress);
					b.putString("tag", tag);
					msg.setData(b);
					progressHandler.sendMessage(msg);
				}
				fos.flush();
				// Success is decided by the file existing after the loop; any exception during
				// connect, read or write returns false through the catch instead.
				if (file.exists()) {
					return true;
				} else {
					return false;
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (conn != null) {
					conn.disconnect();
				}
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
				}
			}
		} else {
			Log.d(logTag, "sdcard is not ready");
		}
		return false;
	}

	/**
	 * 从指定的目录中加载一个作业，并记录到数据仓库中
	 * 
	 * @param assignment	作业
	 * @param dirPath	目录路径
	 * @return	加载并记录成功，则返回true； 否则返回false
	 */
	private boolean loadAssignmentFromIni(HomeworkDetail assignment, String dirPath) {
		// Reads <dirPath>/<assignmentId>.ini; a null or empty result returns false without
		// touching the assignment.
		String content = AppUtils.readFileToString(dirPath + File.separator
				+ assignment.getAssignmentId() + ".ini");
		if (content != null && !content.equals("")) {
			JSONObject json;
			try {
				json = new JSONObject(content);
				// Fields are copied onto the passed assignment one by one. A missing key throws
				// part-way, leaving the earlier fields already changed on that object while
				// nothing is stored.
				assignment.setCreatorId(json.getString("creatorId"));
				assignment.setScore(json.getString("score"));
				// assignmentId is overwritten from the file, and every repository call below uses
				// this new value.
				assignment.setAssignmentId(json.getString("assignmentId"));
				assignment.setStartTime(json.getString("startTime"));
				assignment.setSectionId(json.getString("sectionId"));
				assignment.setChapterId(json.getString("chapterId"));
				assignment.setRemindTime(json.getString("remindTime"));
				assignment.setAssignmentType(json.getString("assignmentType"));
				assignment.setLimitTime(json.getString("limitTime"));
				assignment.setFinishTime(json.getString("finishTime"));
				assignment.setAssignmentName(json.getString("assignmentName"));
				
				// 将内容添加到数据仓库中去
				// Questions are parsed before insertAssignmentDetail, so a missing questionList returns false
				// without storing the note.
				List<Question> list = parseQuestions(assignment.getUserId(), content);
				DataRepository repository = new DataRepository(context.getApplicationContext());
				// Delete-then-insert makes a re-download replace the stored copy of this
				// assignment for the same user and class; questions are replaced the same way
				// below.
				repository.deleteAssignment(assignment.getAssignmentId(), assignment.getUserId(), assignment.getClassId());
				repository.insertAssignmentDetail(assignment);
				
				repository.deleteQuestionSummaries(assignment.getAssignmentId(), assignment.getUserId());
				repository.saveQuestions(list);
				return true;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	/**
	 * 重置条目数据
	 * 
	 * @param items	条目数据的集合
	 */
	public void setItems(List<HomeworkDetail> items) {
		// Clears and refills the adapter's own list, then notifies the list view so it redraws.
		this.items.clear();
		this.items.addAll(items);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the row key, not the HomeworkDetail: assignment id, user id and class id joined
		// with no separator, e.g. "12", "7" and "3" give "1273". The same string tags downloads in
		// downloadFile and in the shared Item list.
		HomeworkDetail assignment = items.get(position);
		String id = assignment.getAssignmentId() + assignment.getUserId() + assignment.getClassId();
		return id;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DownloadViewHolder holder = null;
		// Row views are recycled. The holder is stored under the R.id.tv_vila_subject key because
		// the plain tag is set to the row key at the end of this method.
		if (convertView == null) {
			holder = new DownloadViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.view_item_list_correct_assignment, null);
			holder.titleView = (TextView) convertView.findViewById(R.id.tv_vila_subject);
			holder.statusView = (TextView) convertView.findViewById(R.id.tv_vila_name);
			holder.infoView = (TextView) convertView.findViewById(R.id.tv_vila_receiveTime);
			holder.countView = (TextView) convertView.findViewById(R.id.tv_vila_status);
			holder.progressView = (CircleProgress) convertView.findViewById(R.id.cp_vila_download);
			holder.firstButton = (ImageButton) convertView.findViewById(R.id.ib_vila_download);
			holder.secondButton = (ImageButton) convertView.findViewById(R.id.btn_vila_open);
			convertView.setTag(R.id.tv_vila_subject, holder);
		} else {
			holder = (DownloadViewHolder) convertView.getTag(R.id.tv_vila_subject);
		}
		// A recycled row may still show another row's progress or open button, so each row starts
		// in the not-downloaded state and is changed below.
		holder.progressView.setVisibility(View.GONE);
		holder.firstButton.setVisibility(View.VISIBLE);
		holder.secondButton.setVisibility(View.GONE);
		holder.progressView.setProgress(50);
		
		HomeworkDetail assignment = items.get(position);
		DataRepository repository = new DataRepository(context.getApplicationContext());
		/* 判断 数据仓库 中是否存在 Assignment 例：传入 作业Id 和 用户Id */
		String userId = assignment.getUserId();
		// A stored copy of the assignment for this user means it was downloaded before; this
		// lookup runs on every bind.
		HomeworkDetail storedAssignment = repository.findAssignmentDetail(assignment.getAssignmentId(), userId);
		boolean notStored = storedAssignment == null;
		assignment.setStatusId(assignment.getStatusId());
		
		// -1 means no Item matches this row's key; any other value is a percent written by
		// downloadFile.
		int percent = -1;
		String tag = (String) getItem(position);
		Item searchItem = new Item(tag);
		for (Item item : MyApplication.getItems()) {
			if (searchItem.equals(item)) {
				percent = item.getCount();
				break;
			}
		}
		
		// An active download takes precedence over the stored state. A stored assignment shows
		// only the open button; otherwise the download button from the reset stays visible.
		if (percent != -1) {
			holder.progressView.setVisibility(View.VISIBLE);
			holder.firstButton.setVisibility(View.GONE);
			holder.secondButton.setVisibility(View.GONE);
			holder.progressView.setProgress(percent);
		} else if (!notStored) {
			// 该作业已经被保存，允许打开
			holder.progressView.setVisibility(View.GONE);
			holder.firstButton.setVisibility(View.GONE);
			holder.secondButton.setVisibility(View.VISIBLE);
		}
		// The bound HomeworkDetail is kept under the R.id.tv_vila_name key so it can be read back
		// from the row view.
		convertView.setTag(R.id.tv_vila_name, assignment);
		String subjectId = assignment.getSubjectId();
		
		// Stays empty when the session has no subject with this id.
		String subjectName = "";
		for (SubjectInfo subject : UserSession.getInstance().getSubjects()) {
			if (subject.getSubjectId().equals(subjectId)) {
				subjectName = subject.getSubjectName();
				break;
			}
		}
		holder.titleView.setText(subjectName);
		holder.statusView.setText(assignment.getAssignmentName());
		
		final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
		// Appending three zeros multiplies the assign time by 1000, so a time in seconds becomes
		// the milliseconds format expects, e.g. "1500000000" becomes 1500000000000. A null or
		// non-numeric time makes parseLong throw.
		String assignFormat = assignment.getAssignTime() + "000";
		String receiveTime = sdf.format(Long.parseLong(assignFormat));
		holder.infoView.setText(receiveTime);
		
		// Only status id "10" shows the finished text; every other id shows the processing text.
		if (assignment.getStatusId().equals("10")) {
			holder.countView.setText(context.getString(R.string.finished));
		} else {
			holder.countView.setText(context.getString(R.string.processing));
		}
		// Listeners are created on every bind so a recycled view acts on the current row's
		// assignment and key.
		holder.firstButton.setOnClickListener(new DownloadClickListener2(this, assignment, (String) getItem(position)));
		holder.secondButton.setOnClickListener(new OpenClickListener(this, assignment));
		
		// The plain tag carries the row key, the same string used for the progress lookup above.
		convertView.setTag(getItem(position));
		return convertView;
	}

}
