/*
 * Part of the school server stand-in: the calls for peer marking (a student marks classmates'
 * handed-in papers) and the marker's statistics page.
 *
 * Reads the home area's tables through HomeApi (assignments with markMode "peer" = marked by
 * classmates, questions, studentAssignments with each student's statusId and cycleCount, and its
 * question and answer packages), the answer area's `answers` and the lead's users and classes.
 * The papers a student marks are those of every classmate in the assignment's class.
 * Its own table `marks`: one row per marked answer, replaced at each upload of that paper:
 *   {assignmentId, stuId, questionId, markerId, studentScore, needCorrect, remark, correctStatus,
 *    imageFile (the annotated <questionId>_a.kdl under server.filesDir, or ""), markTime}
 * An upload also writes the marks (studentScore, needCorrect, remark, correctStatus) into that
 * student's `answers` rows, where the student's own answer package reads them, and moves the paper
 * (studentAssignments) to 8, sent back; a download confirmation moves it from 4 to 5.
 */
package com.mirodor.classmate.zuoyeben.stubs;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class MarkingApi {
    private MarkingApi() {
    }

    static void register(final SchoolServer server) {
        final ServerData data = server.data;

        // the peer-marked assignments of the user's classes, with their question packages
        server.userAction("StudentAssignment", "needMarkAsmList", (request, userId) -> {
            JSONArray list = new JSONArray();
            for (JSONObject asm : HomeApi.assignments(data)) {
                if (!isPeerMarked(asm) || !HomeApi.classesOf(data, userId).contains(asm.optString("classId"))) {
                    continue;
                }
                String asmId = asm.optString("assignmentId");
                JSONObject own = paper(data, asmId, userId);
                list.put(new JSONObject()
                        .put("assignmentId", asmId)
                        .put("assignmentName", asm.optString("assignmentName"))
                        .put("assignmentType", asm.optString("assignmentType", "1"))
                        .put("subjectId", asm.optString("subjectId", "0"))
                        .put("textbookId", asm.optString("textbookId", "0"))
                        .put("schemaId", asm.optString("schemaId", "0"))
                        .put("chapterId", asm.optString("chapterId", "0"))
                        .put("sectionId", asm.optString("sectionId", "0"))
                        .put("score", asm.optString("score", "0"))
                        .put("limitTime", asm.optString("limitTime", "0"))
                        .put("createTime", asm.optString("createTime"))
                        .put("assignTime", asm.optString("assignTime"))
                        .put("startTime", asm.optString("startTime"))
                        .put("finishTime", asm.optString("finishTime"))
                        .put("remindTime", asm.optString("remindTime"))
                        .put("statusId", own == null ? "0" : own.optString("statusId", "0"))
                        .put("fileUrl", HomeApi.questionPackage(server, asmId)));
            }
            return Request.ok().put("assignList", list).toString();
        });

        // the user's own status on an assignment (a marker must have handed in first)
        server.userAction("StudentAssignment", "getStatusIdByStuIdAndAsmId", (request, userId) -> {
            JSONObject asm = data.find("assignments", "assignmentId", request.param("asmId"));
            if (asm == null || !HomeApi.classesOf(data, userId).contains(asm.optString("classId"))) {
                return Request.fail("作业不存在");
            }
            JSONObject own = paper(data, request.param("asmId"), userId);
            return Request.ok().put("statusId", own == null ? "0" : own.optString("statusId", "0")).toString();
        });

        // the classmates' papers of an assignment, each with the url of that student's answer package
        server.userAction("StudentAssignment", "getStuAsmList", (request, userId) -> {
            JSONObject asm = markedBy(data, request.param("assignmentId"), userId);
            if (asm == null) {
                return Request.fail("没有要批改的作业");
            }
            String asmId = asm.optString("assignmentId");
            JSONArray list = new JSONArray();
            for (JSONObject student : classmates(data, asm.optString("classId"), userId)) {
                String stuId = student.optString("userId");
                JSONObject paper = paper(data, asmId, stuId);
                int status = paper == null ? 0 : paper.optInt("statusId");
                String fileUrl = status >= 4 ? HomeApi.answerPackage(server, stuId, asmId) : null;
                JSONObject handedIn = null;
                for (JSONObject answer : data.where("answers", "assignmentId", asmId)) {
                    if (stuId.equals(answer.optString("userId"))) {
                        handedIn = answer;
                    }
                }
                list.put(new JSONObject()
                        .put("stuId", stuId)
                        .put("studentName", student.optString("userName"))
                        .put("statusId", status)
                        .put("cycleCount", paper == null ? 0 : paper.optInt("cycleCount"))
                        .put("assignTime", asm.optString("assignTime"))
                        .put("beginAnswerTime", field(handedIn, "beginAnswerTime"))
                        .put("endAnswerTime", field(handedIn, "endAnswerTime"))
                        .put("beginSubmitTime", field(handedIn, "submitTime"))
                        .put("endSubmitTime", field(handedIn, "submitTime"))
                        .put("beginSendbackTime", field(paper, "beginSendbackTime"))
                        .put("endSendbackTime", field(paper, "endSendbackTime"))
                        .put("fileUrl", fileUrl == null ? "" : fileUrl));
            }
            return Request.ok().put("assignList", list).toString();
        });

        // the marker has downloaded a classmate's paper: handed in (4) becomes received (5)
        server.userAction("StudentAssignment", "confirmDownloadStuAsm", (request, userId) -> {
            JSONObject paper = classmatePaper(data, request.param("assignmentId"), request.param("stuId"), userId);
            if (paper == null) {
                return Request.fail("没有这份作业");
            }
            synchronized (data) {
                if (paper.optInt("statusId") == 4) {
                    paper.put("statusId", 5);
                }
            }
            return Request.ok().toString();
        });

        // the marked paper comes back: its scores, remarks, need-correct flags and annotated
        // images are kept (the student's answers take the annotated images), and the paper is
        // returned (8) to its student
        server.userAction("StudentAssignment", "submitStuAsm", (request, userId) -> {
            String asmId = request.param("assignmentId");
            String stuId = request.param("stuId");
            JSONObject paper = classmatePaper(data, asmId, stuId, userId);
            byte[] upload = request.files.get("uploadFile");
            if (paper == null || upload == null) {
                return Request.fail("没有这份作业");
            }
            Map<String, byte[]> entries = Request.unzip(upload);
            byte[] info = entries.get("json.ini");
            if (info == null) {
                return Request.fail("no json.ini");
            }
            JSONArray answerList = new JSONObject(new String(info, StandardCharsets.UTF_8)).optJSONArray("answerList");
            String now = String.valueOf(System.currentTimeMillis() / 1000);
            synchronized (data) {
                JSONArray marks = data.table("marks");
                for (int i = marks.length() - 1; i >= 0; i--) {
                    JSONObject row = marks.getJSONObject(i);
                    if (asmId.equals(row.optString("assignmentId")) && stuId.equals(row.optString("stuId"))) {
                        marks.remove(i);
                    }
                }
                for (int i = 0; answerList != null && i < answerList.length(); i++) {
                    JSONObject answer = answerList.getJSONObject(i);
                    String questionId = answer.getString("questionId");
                    byte[] image = entries.get(questionId + "_a.kdl");
                    String imageFile = "";
                    if (image != null) {
                        imageFile = "marks/" + asmId + "/" + stuId + "/" + questionId + "_a.kdl";
                        server.publish(imageFile, image);
                    }
                    for (JSONObject row : data.where("answers", "assignmentId", asmId)) {
                        if (stuId.equals(row.optString("userId")) && questionId.equals(row.optString("questionId"))) {
                            row.put("studentScore", answer.optString("studentScore", "0"))
                                    .put("needCorrect", answer.optString("needCorrect", "0"))
                                    .put("remark", answer.optString("remark", ""))
                                    .put("correctStatus", answer.optString("correctStatus", "1"))
                                    .put("imageFile", image == null ? row.optString("imageFile") : imageFile);
                        }
                    }
                    data.insert("marks", new JSONObject()
                            .put("assignmentId", asmId)
                            .put("stuId", stuId)
                            .put("questionId", questionId)
                            .put("markerId", userId)
                            .put("studentScore", answer.optString("studentScore", "0"))
                            .put("needCorrect", answer.optString("needCorrect", "0"))
                            .put("remark", answer.optString("remark", ""))
                            .put("correctStatus", answer.optString("correctStatus", "1"))
                            .put("imageFile", imageFile)
                            .put("markTime", now));
                }
                paper.put("statusId", 8);
                paper.put("beginSendbackTime", now);
                paper.put("endSendbackTime", now);
            }
            return Request.ok().toString();
        });

        // the marker's statistics page of one assignment (opened in the app's WebView)
        server.route("/cloudmate/teacherassignmentstatisticsaction", "assignmentStatistics", request -> {
            String userId = request.user();
            JSONObject asm = userId == null ? null : markedBy(data, request.param("asmId"), userId);
            if (asm == null) {
                return "<html><body><p>token invalid or no such assignment</p></body></html>";
            }
            String asmId = asm.optString("assignmentId");
            StringBuilder page = new StringBuilder("<html><head><meta charset=\"UTF-8\"></head><body><h1>")
                    .append(escape(asm.optString("assignmentName"))).append("</h1><table>");
            int returned = 0;
            for (JSONObject student : classmates(data, asm.optString("classId"), userId)) {
                String stuId = student.optString("userId");
                JSONObject paper = paper(data, asmId, stuId);
                int status = paper == null ? 0 : paper.optInt("statusId");
                double total = 0;
                for (JSONObject mark : data.where("marks", "assignmentId", asmId)) {
                    if (stuId.equals(mark.optString("stuId"))) {
                        total += number(mark.optString("studentScore"));
                    }
                }
                if (status >= 8) {
                    returned++;
                }
                page.append("<tr><td>").append(escape(student.optString("userName"))).append("</td><td>")
                        .append(status).append("</td><td>").append(status >= 8 ? format(total) : "-").append("</td></tr>");
            }
            return page.append("</table><p>returned: ").append(returned).append("</p></body></html>").toString();
        });
    }

    private static boolean isPeerMarked(JSONObject asm) {
        return "peer".equals(asm.optString("markMode"));
    }

    /** The peer-marked assignment of one of the user's classes, or null. */
    private static JSONObject markedBy(ServerData data, String asmId, String userId) {
        JSONObject asm = HomeApi.assignment(data, asmId);
        if (asm == null || !isPeerMarked(asm) || !HomeApi.classesOf(data, userId).contains(asm.optString("classId"))) {
            return null;
        }
        return asm;
    }

    /** A classmate's paper that the user marks, or null. */
    private static JSONObject classmatePaper(ServerData data, String asmId, String stuId, String userId) {
        JSONObject asm = markedBy(data, asmId, userId);
        if (asm == null || stuId.equals(userId) || !HomeApi.classesOf(data, stuId).contains(asm.optString("classId"))) {
            return null;
        }
        return paper(data, asmId, stuId);
    }

    /** One student's row of studentAssignments for an assignment, or null. */
    private static JSONObject paper(ServerData data, String asmId, String stuId) {
        for (JSONObject row : data.where("studentAssignments", "assignmentId", asmId)) {
            if (stuId.equals(row.optString("userId"))) {
                return row;
            }
        }
        return null;
    }

    /** The students of a class but the user, in the order of the users table. */
    private static List<JSONObject> classmates(ServerData data, String classId, String userId) {
        List<JSONObject> students = new ArrayList<JSONObject>();
        for (JSONObject user : rows(data, "users")) {
            String id = user.optString("userId");
            if ("student".equals(user.optString("role")) && !id.equals(userId) && HomeApi.classesOf(data, id).contains(classId)) {
                students.add(user);
            }
        }
        return students;
    }

    static List<JSONObject> rows(ServerData data, String table) {
        synchronized (data) {
            JSONArray all = data.table(table);
            List<JSONObject> list = new ArrayList<JSONObject>();
            for (int i = 0; i < all.length(); i++) {
                JSONObject row = all.optJSONObject(i);
                if (row != null) {
                    list.add(row);
                }
            }
            return list;
        }
    }

    private static String field(JSONObject row, String name) {
        String value = row == null ? "" : row.optString(name, "");
        return value.isEmpty() ? "0" : value;
    }

    private static double number(String text) {
        try {
            return Double.parseDouble(text);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String format(double value) {
        return value == Math.floor(value) ? String.valueOf((long) value) : String.valueOf(value);
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
