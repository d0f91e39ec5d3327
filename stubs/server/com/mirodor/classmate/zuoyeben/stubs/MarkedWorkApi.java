/*
 * Part of the school server stand-in: the calls for the student's marked work and error-book adds.
 *
 * addUserError appends a row to helper ec's table `userErrors` (shape at the top of
 * ErrorBookApi.java), so the error book then lists the question; getUserErrorListByAssignment
 * answers the rows of one assignment, joined with helper home's `assignments` row. The student's
 * statistics page of one assignment (AssignmentStatistics.action, opened in the app's WebView) is
 * computed from helper home's `studentAssignments` (the papers sent back: status 8 and on),
 * `questions` and the scores of the `answers` rows (helper answer's table, as home serves them).
 * It has no table of its own.
 */
package com.mirodor.classmate.zuoyeben.stubs;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

final class MarkedWorkApi {
    private MarkedWorkApi() {
    }

    static void register(final SchoolServer server) {
        // a question of a marked assignment goes into the student's error book
        server.userAction("StudentUserError", "addUserError", (request, userId) -> {
            String assignmentId = request.param("assignmentId");
            String questionId = request.param("questionId");
            synchronized (server.data) {
                boolean found = false;
                for (JSONObject question : server.data.where("questions", "questionId", questionId)) {
                    found |= assignmentId.equals(question.optString("assignmentId", assignmentId));
                }
                if (!found) {
                    return Request.fail("no such question");
                }
                if (errorRow(server, userId, assignmentId, questionId) == null) {
                    server.data.insert("userErrors", new JSONObject()
                            .put("userId", Integer.parseInt(userId))
                            .put("assignmentId", Integer.parseInt(assignmentId))
                            .put("questionId", Integer.parseInt(questionId))
                            .put("classId", Integer.parseInt(request.param("classId")))
                            .put("createTime", String.valueOf(System.currentTimeMillis() / 1000))
                            .put("syncTime", "0")
                            .put("notesFile", ""));
                }
            }
            return Request.ok().toString();
        });

        // the questions of one assignment that are in the student's error book
        server.userAction("StudentUserError", "getUserErrorListByAssignment", (request, userId) -> {
            String assignmentId = request.param("assignmentId");
            JSONArray list = new JSONArray();
            synchronized (server.data) {
                JSONObject assignment = server.data.find("assignments", "assignmentId", assignmentId);
                for (JSONObject row : server.data.where("userErrors", "userId", userId)) {
                    if (!assignmentId.equals(row.optString("assignmentId"))) {
                        continue;
                    }
                    JSONObject a = assignment == null ? new JSONObject() : assignment;
                    list.put(new JSONObject()
                            .put("assignmentId", row.optString("assignmentId"))
                            .put("assignmentName", a.optString("assignmentName"))
                            .put("questionId", row.optString("questionId"))
                            .put("userId", row.optString("userId"))
                            .put("schemaId", a.optString("schemaId", "0"))
                            .put("subjectId", a.optString("subjectId", "0"))
                            .put("chapterId", a.optString("chapterId", "0"))
                            .put("sectionId", a.optString("sectionId", "0"))
                            .put("classId", row.optString("classId")));
                }
            }
            return Request.ok().put("userErrorList", list).toString();
        });

        // the student's statistics page of one marked assignment (opened in the app's WebView):
        // the student's scores beside the class's, over the papers that were marked and sent back
        server.route("/cloudmate/AssignmentStatistics.action", "assignmentStatisticsOfStudent", request -> {
            String userId = request.user();
            String assignmentId = request.param("assignmentId");
            synchronized (server.data) {
                JSONObject assignment = HomeApi.assignment(server.data, assignmentId);
                if (userId == null || assignment == null || HomeApi.given(server.data, userId, assignmentId) == null) {
                    return page("-", "<p>token invalid or no such assignment</p>");
                }
                List<String> marked = new ArrayList<String>();
                for (JSONObject paper : server.data.where("studentAssignments", "assignmentId", assignmentId)) {
                    if (paper.optInt("statusId") >= 8) {
                        marked.add(paper.optString("userId"));
                    }
                }
                StringBuilder rows = new StringBuilder();
                double mine = 0;
                double[] totals = new double[marked.size()];
                for (JSONObject question : HomeApi.questionsOf(server.data, assignmentId)) {
                    String questionId = question.optString("questionId");
                    double sum = 0;
                    String myScore = "-";
                    for (int i = 0; i < marked.size(); i++) {
                        double score = score(server.data, marked.get(i), assignmentId, questionId);
                        sum += score;
                        totals[i] += score;
                        if (marked.get(i).equals(userId)) {
                            myScore = format(score);
                            mine += score;
                        }
                    }
                    rows.append("<tr><td>").append(escape(question.optString("questionNum"))).append("</td><td>")
                            .append(escape(question.optString("score"))).append("</td><td>").append(myScore)
                            .append("</td><td>").append(marked.isEmpty() ? "-" : format(sum / marked.size()))
                            .append("</td></tr>");
                }
                double best = 0;
                double all = 0;
                for (double total : totals) {
                    best = Math.max(best, total);
                    all += total;
                }
                String body = "<p>score: " + (marked.contains(userId) ? format(mine) : "-") + " / "
                        + escape(assignment.optString("score")) + "</p><p>class average: "
                        + (marked.isEmpty() ? "-" : format(all / marked.size())) + ", highest: "
                        + (marked.isEmpty() ? "-" : format(best)) + ", marked papers: " + marked.size()
                        + "</p><table><tr><th>question</th><th>points</th><th>mine</th><th>average</th></tr>"
                        + rows + "</table>";
                return page(assignment.optString("assignmentName"), body);
            }
        });
    }

    /** A student's score on a question, as it was sent back ("answers" of helper answer/home). */
    private static double score(ServerData data, String userId, String assignmentId, String questionId) {
        for (JSONObject answer : data.where("answers", "userId", userId)) {
            if (assignmentId.equals(answer.optString("assignmentId")) && questionId.equals(answer.optString("questionId"))) {
                try {
                    return Double.parseDouble(answer.optString("studentScore", "0"));
                } catch (NumberFormatException e) {
                    return 0;
                }
            }
        }
        return 0;
    }

    private static String format(double value) {
        return value == Math.rint(value) ? String.valueOf((long) value) : String.valueOf(Math.round(value * 10) / 10.0);
    }

    /** An XHTML page (the stand-in serves text that starts with "<" as XML). */
    static String page(String title, String body) {
        return "<html xmlns=\"http://www.w3.org/1999/xhtml\"><head><meta charset=\"UTF-8\" /><title>"
                + escape(title) + "</title></head><body><h1>" + escape(title) + "</h1>" + body + "</body></html>";
    }

    static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static JSONObject errorRow(SchoolServer server, String userId, String assignmentId, String questionId) {
        List<JSONObject> rows = server.data.where("userErrors", "userId", userId);
        for (JSONObject row : rows) {
            if (assignmentId.equals(row.optString("assignmentId")) && questionId.equals(row.optString("questionId"))) {
                return row;
            }
        }
        return null;
    }
}
