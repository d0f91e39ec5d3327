/*
 * Sends a student's answer file for one assignment to the server. It builds the submit URL from
 * the server base URL held by MyApplication, packs the six string arguments as form parameters,
 * and returns whatever AppUtils.uploadFile returns.
 */
package com.mirodor.classmate.zuoyeben.common;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public final class AnswerSubmitter {

	public static String submitAnswers(String tokenId, String assignmentId,
			String classId, String usePost, String beginAnswerTime,
			String endAnswerTime, File answerFile) {
		String url = MyApplication.getServerUrl()
				+ "/cloudmate/mobile/StudentAssignment.action?submitAssignAnswers=";
		Map<String, String> params = new HashMap<String, String>();
		params.put("tokenId", tokenId);
		params.put("assignmentId", assignmentId);
		params.put("classId", classId);
		params.put("usePost", usePost);
		params.put("beginAnswerTime", beginAnswerTime);
		params.put("endAnswerTime", endAnswerTime);
		return AppUtils.uploadFile(url, params, answerFile);
	}

}
