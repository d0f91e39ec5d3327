/*
 * Part of the school server stand-in: the calls for handing in answers.
 *
 * Table `answers`: one row per student, assignment and question, replaced at each hand-in:
 *   {assignmentId, classId, userId, questionId, studentObjAnswer, answerTime, needCorrect,
 *    studentSubjFile ("<questionId>_a.kdl", or "" when no image came),
 *    imageFile (that image under server.filesDir, or ""), imageUrl (its published url, or ""),
 *    beginAnswerTime, endAnswerTime, submitTime (epoch seconds as text)}
 * A hand-in also moves the student's row of HomeApi's `studentAssignments` to statusId 4 (handed in);
 * a hand-in of a paper that was sent back (8 and up: a rectification) counts one more cycleCount.
 */
package com.mirodor.classmate.zuoyeben.stubs;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Map;

final class AnswerApi {
    private AnswerApi() {
    }

    static void register(final SchoolServer server) {
        // the student hands in: a flat zip of json.ini and the <questionId>_a.kdl drawings
        server.userAction("StudentAssignment", "submitAssignAnswers", (request, userId) -> {
            String assignmentId = request.param("assignmentId");
            String classId = request.param("classId");
            byte[] upload = request.files.get("uploadFile");
            if (assignmentId.isEmpty() || upload == null) {
                return Request.fail("no answers");
            }
            Map<String, byte[]> entries = Request.unzip(upload);
            byte[] info = entries.get("json.ini");
            if (info == null) {
                return Request.fail("no json.ini");
            }
            JSONArray answerList = new JSONObject(new String(info, StandardCharsets.UTF_8)).getJSONArray("answerList");
            String submitTime = String.valueOf(System.currentTimeMillis() / 1000);
            synchronized (server.data) {
                JSONObject given = HomeApi.given(server.data, userId, assignmentId);
                if (given == null) {
                    return Request.fail("no such assignment");
                }
                if (given.optInt("statusId") >= 8) {
                    given.put("cycleCount", given.optInt("cycleCount") + 1);
                }
                given.put("statusId", 4);
                JSONArray rows = server.data.table("answers");
                for (int i = rows.length() - 1; i >= 0; i--) {
                    JSONObject row = rows.getJSONObject(i);
                    if (assignmentId.equals(row.optString("assignmentId")) && userId.equals(row.optString("userId"))) {
                        rows.remove(i);
                    }
                }
                for (int i = 0; i < answerList.length(); i++) {
                    JSONObject answer = answerList.getJSONObject(i);
                    String questionId = answer.getString("questionId");
                    String fileName = questionId + "_a.kdl";
                    byte[] image = entries.get(fileName);
                    String imageFile = "";
                    String imageUrl = "";
                    if (image != null) {
                        imageFile = "answers/" + userId + "/" + assignmentId + "/" + fileName;
                        imageUrl = server.publish(imageFile, image);
                    }
                    server.data.insert("answers", new JSONObject()
                            .put("assignmentId", assignmentId)
                            .put("classId", classId)
                            .put("userId", userId)
                            .put("questionId", questionId)
                            .put("studentObjAnswer", answer.optString("studentObjAnswer"))
                            .put("answerTime", answer.optString("answerTime", "0"))
                            .put("needCorrect", answer.optString("needCorrect", "0"))
                            .put("studentSubjFile", image == null ? "" : fileName)
                            .put("imageFile", imageFile)
                            .put("imageUrl", imageUrl)
                            .put("beginAnswerTime", request.param("beginAnswerTime"))
                            .put("endAnswerTime", request.param("endAnswerTime"))
                            .put("submitTime", submitTime));
                }
            }
            return Request.ok().toString();
        });
    }
}
