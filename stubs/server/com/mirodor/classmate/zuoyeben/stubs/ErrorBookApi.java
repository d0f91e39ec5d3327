/*
 * Part of the school server stand-in: the calls for the error book.
 *
 * Table "userErrors" (stubs/data/userErrors.json), one row per question in a student's error book:
 *   {"userId": 1001, "assignmentId": 501, "questionId": 5001, "classId": 301,
 *    "createTime": "1700000000",   // epoch seconds (text), when the question was added
 *    "syncTime": "0",              // epoch seconds (text) of the last notes upload, "0" = none
 *    "notesFile": ""}              // server file name of the last uploaded notes image, "" = none
 * (userId, assignmentId, questionId) is the key; MarkedWorkApi's addUserError inserts such a row
 * with createTime = now, syncTime "0", notesFile "". The other fields that the app reads are
 * joined from helper home's tables: the assignment's (assignmentName, subjectId, textbookId as
 * textId, schemaId, chapterId, sectionId) and the question's (questionNum, questionType, answer as
 * objAnswer, optionsNum, its page).
 */
package com.mirodor.classmate.zuoyeben.stubs;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

final class ErrorBookApi {
    /** Size of the blank answer image of a question that the student answered without a drawing. */
    static final int ANSWER_WIDTH = 640;
    static final int ANSWER_HEIGHT = 480;

    private ErrorBookApi() {
    }

    static void register(final SchoolServer server) {
        // the user's error-book entries, with their assignment and question fields ("-1": any)
        server.userAction("StudentUserError", "getUserErrorListByChapterSection", (request, userId) -> {
            String chapterId = request.param("chapterId");
            String sectionId = request.param("sectionId");
            JSONArray list = new JSONArray();
            for (JSONObject row : server.data.where("userErrors", "userId", userId)) {
                JSONObject entry = entry(server.data, row);
                if (entry == null
                        || !any(chapterId) && !chapterId.equals(entry.getString("chapterId"))
                        || !any(sectionId) && !sectionId.equals(entry.getString("sectionId"))) {
                    continue;
                }
                list.put(entry);
            }
            return Request.ok().put("userErrorList", list).toString();
        });
        // a zip of one entry as the app unzips it: <q>/<q>.html, <q>_a.kdl (and <q>_e.kdl, the notes)
        server.userAction("StudentUserError", "downloadUserError", (request, userId) -> {
            JSONObject row = find(server.data, userId, request.param("assignmentId"), request.param("questionId"));
            JSONObject entry = row == null ? null : entry(server.data, row);
            if (entry == null) {
                return Request.fail("错题不存在");
            }
            String questionId = entry.getString("questionId");
            ByteArrayOutputStream zip = new ByteArrayOutputStream();
            try (ZipOutputStream out = new ZipOutputStream(zip)) {
                put(out, questionId + "/" + questionId + ".html", page(server.data, entry).getBytes(StandardCharsets.UTF_8));
                put(out, questionId + "_a.kdl", answerImage(server, userId, entry));
                if (!row.optString("notesFile").isEmpty()) {
                    put(out, questionId + "_e.kdl", Files.readAllBytes(new File(server.filesDir, row.getString("notesFile")).toPath()));
                }
            }
            String url = server.publish("usererror/" + userId + "/" + questionId + ".zip", zip.toByteArray());
            return Request.ok().put("fileUrl", url).toString();
        });
        // the notes image of one entry, uploaded by the app's background sync
        server.userAction("StudentUserError", "submitUserError", (request, userId) -> {
            byte[] notes = request.files.get("uploadFile");
            synchronized (server.data) {
                JSONObject row = find(server.data, userId, request.param("assignmentId"), request.param("questionId"));
                if (row == null || notes == null) {
                    return Request.fail("错题不存在");
                }
                String name = "usererror/" + userId + "/" + row.getString("questionId") + "_e.kdl";
                server.publish(name, notes);
                row.put("notesFile", name);
                row.put("syncTime", String.valueOf(System.currentTimeMillis() / 1000));
            }
            return Request.ok().toString();
        });
    }

    private static boolean any(String id) {
        return id.isEmpty() || id.equals("-1");
    }

    private static JSONObject find(ServerData data, String userId, String assignmentId, String questionId) {
        for (JSONObject row : data.where("userErrors", "userId", userId)) {
            if (row.optString("assignmentId").equals(assignmentId) && row.optString("questionId").equals(questionId)) {
                return row;
            }
        }
        return null;
    }

    /** The row with its assignment's and question's fields, as the app reads it; null without them. */
    private static JSONObject entry(ServerData data, JSONObject row) throws JSONException {
        JSONObject assignment = data.find("assignments", "assignmentId", row.optString("assignmentId"));
        JSONObject question = null;
        for (JSONObject q : data.where("questions", "questionId", row.optString("questionId"))) {
            if (q.optString("assignmentId", row.optString("assignmentId")).equals(row.optString("assignmentId"))) {
                question = q;
            }
        }
        if (assignment == null || question == null) {
            return null;
        }
        return new JSONObject()
                .put("assignmentId", row.optString("assignmentId"))
                .put("assignmentName", assignment.optString("assignmentName"))
                .put("questionId", row.optString("questionId"))
                .put("userId", row.optString("userId"))
                .put("schemaId", assignment.optString("schemaId", "0"))
                .put("subjectId", assignment.optString("subjectId"))
                .put("textId", assignment.optString("textbookId", assignment.optString("textId")))
                .put("questionNum", question.optString("questionNum"))
                .put("questionType", question.optString("questionType", "0"))
                .put("chapterId", question.optString("chapterId", assignment.optString("chapterId", "0")))
                .put("sectionId", question.optString("sectionId", assignment.optString("sectionId", "0")))
                .put("createTime", row.optString("createTime", "0"))
                .put("syncTime", row.optString("syncTime", "0"))
                .put("objAnswer", question.optString("answer", question.optString("objAnswer")))
                .put("optionsNum", question.optString("optionsNum", "0"))
                .put("classId", row.optString("classId", assignment.optString("classId")));
    }

    /** The question's page, made from its fields as in the assignment's question package. */
    private static String page(ServerData data, JSONObject entry) {
        JSONObject question = data.find("questions", "questionId", entry.optString("questionId"));
        return "<html><head><meta charset=\"UTF-8\"></head><body><h3>" + entry.optString("assignmentName") + "</h3><p>"
                + entry.optString("questionNum") + ". " + question.optString("questionName") + "</p><p>"
                + question.optString("description") + "</p></body></html>";
    }

    /**
     * The student's answer image of the question: the drawing handed in with the assignment
     * (AnswerApi's "answers" table), or a blank page when none was handed in.
     */
    private static byte[] answerImage(SchoolServer server, String userId, JSONObject entry) throws IOException, JSONException {
        for (JSONObject answer : server.data.where("answers", "userId", userId)) {
            if (answer.optString("assignmentId").equals(entry.optString("assignmentId"))
                    && answer.optString("questionId").equals(entry.optString("questionId"))
                    && !answer.optString("imageFile").isEmpty()) {
                File image = new File(server.filesDir, answer.getString("imageFile"));
                if (image.isFile()) {
                    return Files.readAllBytes(image.toPath());
                }
            }
        }
        BufferedImage blank = new BufferedImage(ANSWER_WIDTH, ANSWER_HEIGHT, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = blank.createGraphics();
        g.setColor(java.awt.Color.WHITE);
        g.fillRect(0, 0, ANSWER_WIDTH, ANSWER_HEIGHT);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(blank, "png", png);
        return png.toByteArray();
    }

    private static void put(ZipOutputStream out, String name, byte[] content) throws IOException {
        out.putNextEntry(new ZipEntry(name));
        out.write(content);
        out.closeEntry();
    }
}
