/*
 * Timer job that pushes the current user's changed user-error records to the server. It loads the
 * records from DataRepository, keeps those whose edit time is newer than their sync time, and
 * uploads each one's file from the path AppUtils derives, holding an exclusive file lock during
 * the upload. A response whose resultCode is 1 stamps the record's sync time so later runs skip
 * it; any other outcome leaves the record to be retried on the next run.
 */
package com.mirodor.classmate.zuoyeben.service;

import android.content.Context;
import android.util.Log;

import com.mirodor.classmate.zuoyeben.ApiException;
import com.mirodor.classmate.zuoyeben.UserSession;
import com.mirodor.classmate.zuoyeben.database.DataRepository;
import com.mirodor.classmate.zuoyeben.model.AssignmentRecord;
import com.mirodor.classmate.zuoyeben.common.AppUtils;
import com.mirodor.classmate.zuoyeben.common.MyApplication;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class SyncTask extends TimerTask {
	
	public static final String TAG = "ASM-"
			+ SyncTask.class.getSimpleName();

	private Context context;

	private DataRepository database;

	private UserSession session;

	public SyncTask(Context context) {
		this.context = context;
		database = new DataRepository(this.context.getApplicationContext());
		session = UserSession.getInstance();
	}

	@Override
	public void run() {
		// Nothing is read or sent while the shared session reports logged out.
		if (session.isLoggedOut()) {
			return;
		}
		Log.d(TAG, "start sync task");
		List<AssignmentRecord> users = database.listUserErrors(session.getUserId());
		List<AssignmentRecord> candidates = new ArrayList<AssignmentRecord>();
		for (AssignmentRecord user : users) {
			// Times are compared as int seconds: sync 1000 and edit 1200 make the record a
			// candidate, while equal values do not. A non-numeric value throws
			// NumberFormatException out of run, because this loop sits outside the try.
			if (Integer.parseInt(user.getSyncTime()) < Integer.parseInt(user
					.getEditTime())) {
				// 当前时间戳比上一次同步的时间戳大，表示用户文件已修改
				candidates.add(user);
			}
		}
		Log.d(TAG, "sync size:" + candidates.size());
		for (AssignmentRecord candidate : candidates) {
			String path = AppUtils.getEncryptedPathE(candidate);
			File uploadFile = new File(path);
			// Taken before the upload, so an edit stamped in a later second still compares newer
			// on the next run.
			String syncTime = String.valueOf(System.currentTimeMillis() / 1000);
			if (!uploadFile.exists()) {
				Log.d(TAG, path + " not exists");
				continue;
			}
			RandomAccessFile file = null;
			FileChannel channel = null;
			FileLock lock = null;
			try {
				file = new RandomAccessFile(uploadFile, "rw");
				channel = file.getChannel();
				// tryLock returns null instead of blocking when another process holds the file, so
				// a busy file is skipped this round; continue still passes through the finally
				// block, which closes the channel and the file.
				lock = channel.tryLock();
				if (lock == null) {
					Log.d(TAG, "lock " + candidate.getQuestionId()
							+ " failed");
					continue;
				}
				String tokenId = session.getTokenId();
				String assignmentId = candidate.getAssignmentId();
				String questionId = candidate.getQuestionId();
				String classId = candidate.getClassId();
				String url = MyApplication.getServerUrl()
						+ "/cloudmate/mobile/StudentUserError.action"
						+ "?submitUserError=";
				Map<String, String> params = new HashMap<String, String>();
				params.put("tokenId", tokenId);
				params.put("assignmentId", assignmentId);
				params.put("questionId", questionId);
				params.put("classId", classId);
				String responseMsg = AppUtils.uploadFile(url, params, uploadFile);
				// A null response counts as failure and leaves the sync time unchanged, so the
				// record is retried next run.
				if (responseMsg == null) {
					Log.d(TAG, "upload " + candidate.getQuestionId()
							+ " failed, responseMsg is null");
					continue;
				} else {
					Log.d(TAG, "upload " + candidate.getQuestionId() +
							" responseMsg:" + responseMsg);
				}
				JSONObject resultObj = new JSONObject(responseMsg);
				int resultCode = resultObj.getInt("resultCode");
				if (resultCode == 1) { // 上传成功
					// Re-reads the row by assignment, user and question id so the new sync time is
					// set on the currently stored copy, not the one loaded at the start of run; a
					// row deleted in the meantime is left alone.
					AssignmentRecord stored = database.findUserError(
							candidate.getAssignmentId(),
							candidate.getUserId(),
							candidate.getQuestionId());
					if (stored != null) {
						stored.setSyncTime(syncTime);
						database.updateUserError(stored);
					}
				}
			} catch (ApiException e) {
				// An ApiException from the upload logs the session out, and the loop then moves on
				// to the next candidate.
				AppUtils.logout(context, "ECHomeActivity");
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				// A malformed response or a missing resultCode is only printed; the record keeps
				// its old sync time.
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// The release and both closes are guarded separately, so a failure in one still
				// lets the others run.
				if (lock != null) {
					try {
						lock.release();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (channel != null) {
					try {
						channel.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (file != null) {
					try {
						file.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

}
