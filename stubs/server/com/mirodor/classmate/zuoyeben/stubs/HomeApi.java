/*
 * Part of the school server stand-in: the calls for the student's profile, assignment list and
 * assignment packages, and the student's page of assignments.
 *
 * Tables (stubs/data/<table>.json):
 *   classes      the lead's rows plus {entranceYear, schoolId, schoolName}; a class also holds the
 *                users listed in its optional "studentIds" (besides each user's own classId).
 *                Class -10001 is the "independent study" class.
 *   teachers     {teacherId, teacherName, classId, subjectId}: who teaches what in which class.
 *   subjects     {subjectId, subjectName}; textbooks {textbookId, textbookName, subjectId, schemaId};
 *   chapters     {chapterId, chapterName, textbookId}; sections {sectionId, sectionName, chapterId}.
 *   assignments  {assignmentId, assignmentName, assignmentType (1 homework, 2 exam, 3 evaluation),
 *                classId, subjectId, textbookId, schemaId, chapterId, sectionId, fromUserId, creatorId,
 *                score, limitTime (minutes, 0 = none), markMode ("teacher", or "peer" = marked by
 *                classmates), assignDay, startDay, finishDay (days from now; no finishDay = no deadline)}.
 *                The times are relative so that the data stays current: read the rows through
 *                HomeApi.assignments(data) / HomeApi.assignment(data, id), which fill in assignTime,
 *                createTime, startTime, finishTime and remindTime (epoch seconds as text, "0" = none).
 *   studentAssignments {userId, assignmentId, classId, statusId, cycleCount}: who got which
 *                assignment and how far it is (statusId 1 new, 2 answering, 3 answered, 4 handed in,
 *                5 received, 6 marking, 7 marked, 8 sent back, 9 sent back and received, 10 finished).
 *   questions    {questionId, assignmentId, questionNum, questionName, questionType (0 subjective,
 *                1 single choice, 2 multiple choice, 3 several single choices), score, subScore,
 *                optionsNum, answer, subQuestionCount, description}.
 *   answers      helper "answer"'s table (its shape is at the top of AnswerApi.java); the seeded rows
 *                of work that was already handed in or marked also carry {studentScore, remark,
 *                correctStatus}.
 * Packages (in the shape that the app unzips, see the notes' server-api §2): questionPackage(server,
 * assignmentId) and answerPackage(server, userId, assignmentId) answer the url of the zip they build.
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
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

final class HomeApi {
    static final String INDEPENDENT_CLASS = "-10001";
    private static final long DAY = 24L * 60L * 60L;

    private HomeApi() {
    }

    static void register(final SchoolServer server) {
        // the student's classes (with their teachers), subjects, textbooks, chapters and sections
        server.userAction("StudentInfo", "getStudentInfoV2", (request, userId) -> {
            synchronized (server.data) {
                return studentInfo(server.data, userId).toString();
            }
        });

        // the student's assignments in a class ("0" all), subject ("0" all), time window (ms) and status
        server.userAction("StudentAssignment", "getAssignList", (request, userId) -> {
            String classId = request.param("classId");
            String subjectId = request.param("subjectId");
            long from;
            long to;
            try {
                from = Long.parseLong(request.param("startTime"));
                to = Long.parseLong(request.param("endTime"));
            } catch (NumberFormatException e) {
                return Request.fail("bad time range");
            }
            String statusType = request.param("statusType");
            JSONArray list = new JSONArray();
            synchronized (server.data) {
                for (JSONObject mine : server.data.where("studentAssignments", "userId", userId)) {
                    JSONObject a = assignment(server.data, mine.optString("assignmentId"));
                    if (a == null
                            || !any(classId) && !classId.equals(mine.optString("classId"))
                            || !any(subjectId) && !subjectId.equals(a.optString("subjectId"))
                            || !inStatus(statusType, mine.optString("statusId"))) {
                        continue;
                    }
                    long assigned = Long.parseLong(a.getString("assignTime")) * 1000L;
                    if (assigned < from || assigned > to) {
                        continue;
                    }
                    list.put(new JSONObject()
                            .put("assignmentId", a.optString("assignmentId"))
                            .put("classId", mine.optString("classId"))
                            .put("assignmentName", a.optString("assignmentName"))
                            .put("assignmentType", a.optString("assignmentType"))
                            .put("chapterId", a.optString("chapterId"))
                            .put("assignTime", a.getString("assignTime"))
                            .put("fromUserId", a.optString("fromUserId"))
                            .put("finishTime", a.getString("finishTime"))
                            .put("limitTime", a.optString("limitTime", "0"))
                            .put("remindTime", a.getString("remindTime"))
                            .put("schemaId", a.optString("schemaId"))
                            .put("sectionId", a.optString("sectionId"))
                            .put("startTime", a.getString("startTime"))
                            .put("subjectId", a.optString("subjectId"))
                            .put("cycleCount", mine.optString("cycleCount", "0"))
                            .put("statusId", mine.optString("statusId"))
                            .put("textId", a.optString("textbookId")));
                }
            }
            return Request.ok().put("assignList", list).toString();
        });

        // the url of the questions' package of an assignment given to the student
        server.userAction("StudentAssignment", "downloadAssignQuestions", (request, userId) -> {
            synchronized (server.data) {
                if (given(server.data, userId, request.param("assignmentId")) == null) {
                    return Request.fail("no such assignment");
                }
                return Request.ok().put("fileUrl", questionPackage(server, request.param("assignmentId"))).toString();
            }
        });

        // the student's page that the settings open (in the app's WebView)
        server.route("/cloudmate/studentassignmentmainaction", "tokenId",
                request -> assignmentsPage(server.data, request.user()));

        // the url of the package of the answers that the student handed in (marked, once marked);
        // a paper that was sent back (8) is then sent back and received (9)
        server.userAction("StudentAssignment", "downloadAssignAnswers", (request, userId) -> {
            synchronized (server.data) {
                JSONObject mine = given(server.data, userId, request.param("assignmentId"));
                String url = mine == null ? null : answerPackage(server, userId, request.param("assignmentId"));
                if (url == null) {
                    return Request.fail("no answers handed in");
                }
                if (mine.optInt("statusId") == 8) {
                    mine.put("statusId", 9);
                }
                return Request.ok().put("fileUrl", url).toString();
            }
        });
    }

    /** The names of the statusIds of studentAssignments (see the header). */
    private static final String[] STATUSES = {"", "new", "answering", "answered", "handed in", "received",
            "marking", "marked", "sent back", "sent back and received", "finished"};

    /** The student's page of assignments that the settings open: each one given, with its status. */
    static String assignmentsPage(ServerData data, String userId) {
        if (userId == null) {
            return MarkedWorkApi.page("-", "<p>token invalid</p>");
        }
        StringBuilder rows = new StringBuilder();
        synchronized (data) {
            for (JSONObject mine : data.where("studentAssignments", "userId", userId)) {
                JSONObject a = assignment(data, mine.optString("assignmentId"));
                int status = mine.optInt("statusId");
                rows.append("<tr><td>").append(MarkedWorkApi.escape(a == null ? "" : a.optString("assignmentName")))
                        .append("</td><td>").append(status < STATUSES.length ? STATUSES[status] : String.valueOf(status))
                        .append("</td></tr>");
            }
            JSONObject user = data.find("users", "userId", userId);
            return MarkedWorkApi.page(user.optString("userName"),
                    "<table><tr><th>assignment</th><th>status</th></tr>" + rows + "</table>");
        }
    }

    /** The answer of getStudentInfoV2 for a user. */
    static JSONObject studentInfo(ServerData data, String userId) throws JSONException {
        JSONArray classList = new JSONArray();
        List<String> subjectIds = new ArrayList<String>();
        for (String classId : classesOf(data, userId)) {
            JSONObject c = data.find("classes", "classId", classId);
            if (c == null) {
                continue;
            }
            JSONArray teacherList = new JSONArray();
            for (JSONObject t : data.where("teachers", "classId", classId)) {
                teacherList.put(new JSONObject().put("teacherId", t.optString("teacherId"))
                        .put("teacherName", t.optString("teacherName")));
                if (!subjectIds.contains(t.optString("subjectId"))) {
                    subjectIds.add(t.optString("subjectId"));
                }
            }
            classList.put(new JSONObject()
                    .put("schoolId", c.optString("schoolId"))
                    .put("schoolName", c.optString("schoolName"))
                    .put("classId", c.optString("classId"))
                    .put("className", c.optString("className"))
                    .put("entranceYear", c.optString("entranceYear"))
                    .put("teacherList", teacherList));
        }
        // the subjects of the assignments the student got (independent study) count too
        for (JSONObject mine : data.where("studentAssignments", "userId", userId)) {
            JSONObject a = data.find("assignments", "assignmentId", mine.optString("assignmentId"));
            if (a != null && !subjectIds.contains(a.optString("subjectId"))) {
                subjectIds.add(a.optString("subjectId"));
            }
        }
        JSONArray subjectList = new JSONArray();
        JSONArray textbookList = new JSONArray();
        for (JSONObject s : rows(data, "subjects")) {
            if (!subjectIds.contains(s.optString("subjectId"))) {
                continue;
            }
            subjectList.put(new JSONObject().put("subjectId", s.optString("subjectId"))
                    .put("subjectName", s.optString("subjectName")));
            for (JSONObject b : data.where("textbooks", "subjectId", s.optString("subjectId"))) {
                JSONArray chapterList = new JSONArray();
                for (JSONObject c : data.where("chapters", "textbookId", b.optString("textbookId"))) {
                    JSONArray sectionList = new JSONArray();
                    for (JSONObject x : data.where("sections", "chapterId", c.optString("chapterId"))) {
                        sectionList.put(new JSONObject().put("sectionId", x.optString("sectionId"))
                                .put("sectionName", x.optString("sectionName")));
                    }
                    chapterList.put(new JSONObject().put("chapterId", c.optString("chapterId"))
                            .put("chapterName", c.optString("chapterName")).put("sectionList", sectionList));
                }
                textbookList.put(new JSONObject().put("textbookId", b.optString("textbookId"))
                        .put("textbookName", b.optString("textbookName"))
                        .put("subjectId", b.optString("subjectId")).put("chapterList", chapterList));
            }
        }
        return Request.ok().put("classList", classList).put("subjectList", subjectList).put("textbookList", textbookList);
    }

    /** The classes of a user: the class of the user's row, then every class that lists the user. */
    static List<String> classesOf(ServerData data, String userId) {
        List<String> classes = new ArrayList<String>();
        JSONObject user = data.find("users", "userId", userId);
        if (user != null && !user.optString("classId").isEmpty()) {
            classes.add(user.optString("classId"));
        }
        for (JSONObject c : rows(data, "classes")) {
            JSONArray students = c.optJSONArray("studentIds");
            for (int i = 0; students != null && i < students.length(); i++) {
                if (userId.equals(students.optString(i)) && !classes.contains(c.optString("classId"))) {
                    classes.add(c.optString("classId"));
                }
            }
        }
        return classes;
    }

    /** Every assignment row, with its times filled in. */
    static List<JSONObject> assignments(ServerData data) {
        synchronized (data) {
            List<JSONObject> all = rows(data, "assignments");
            for (JSONObject row : all) {
                withTimes(row);
            }
            return all;
        }
    }

    /** One assignment row with its times filled in, or null. */
    static JSONObject assignment(ServerData data, Object assignmentId) {
        synchronized (data) {
            JSONObject row = data.find("assignments", "assignmentId", assignmentId);
            return row == null ? null : withTimes(row);
        }
    }

    /** The studentAssignments row of a user and an assignment, or null when it wasn't given to the user. */
    static JSONObject given(ServerData data, String userId, String assignmentId) {
        for (JSONObject row : data.where("studentAssignments", "userId", userId)) {
            if (assignmentId.equals(row.optString("assignmentId"))) {
                return row;
            }
        }
        return null;
    }

    /**
     * Builds the questions' package of an assignment: {@code <id>.ini} (the assignment and its
     * questionList) and {@code <questionId>/<questionId>.html} for each question; answers its url.
     */
    static String questionPackage(SchoolServer server, String assignmentId) throws JSONException, IOException {
        JSONObject a = assignment(server.data, assignmentId);
        JSONObject ini = assignmentFields(a);
        JSONArray questionList = new JSONArray();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (JSONObject q : questionsOf(server.data, assignmentId)) {
                String questionId = q.optString("questionId");
                questionList.put(questionFields(q, assignmentId)
                        .put("answer", q.optString("answer"))
                        .put("subQuestionCount", q.optString("subQuestionCount", "0"))
                        .put("subQueCount", q.optString("subQuestionCount", "0"))
                        .put("questionBankType", "0")
                        .put("creatorId", a.optString("creatorId"))
                        .put("description", q.optString("description"))
                        .put("optionsCount", q.optString("optionsNum", "0")));
                put(zip, questionId + "/" + questionId + ".html", html(a, q).getBytes(StandardCharsets.UTF_8));
            }
            ini.put("questionList", questionList);
            put(zip, assignmentId + ".ini", ini.toString().getBytes(StandardCharsets.UTF_8));
        }
        return server.publish("assignments/" + assignmentId + "/" + assignmentId + ".zip", bytes.toByteArray());
    }

    /**
     * Builds the package of a student's answers to an assignment: {@code json.ini} (the assignment,
     * the student's times and status, and the answerList with the marks) and {@code <questionId>_a.kdl}
     * (the handwriting, a blank page when none was handed in); answers its url, or null when the
     * student handed in nothing.
     */
    static String answerPackage(SchoolServer server, String userId, String assignmentId) throws JSONException, IOException {
        List<JSONObject> answers = new ArrayList<JSONObject>();
        for (JSONObject row : server.data.where("answers", "userId", userId)) {
            if (assignmentId.equals(row.optString("assignmentId"))) {
                answers.add(row);
            }
        }
        JSONObject a = assignment(server.data, assignmentId);
        JSONObject mine = given(server.data, userId, assignmentId);
        if (answers.isEmpty() || a == null) {
            return null;
        }
        JSONObject first = answers.get(0);
        JSONObject ini = assignmentFields(a)
                .put("classId", mine == null ? first.optString("classId") : mine.optString("classId"))
                .put("fromUserId", a.optString("fromUserId"))
                .put("assignTime", a.getString("assignTime"))
                .put("beginAnswerTime", time(first.optString("beginAnswerTime")))
                .put("endAnswerTime", time(first.optString("endAnswerTime")))
                .put("beginSubmitTime", time(first.optString("submitTime")))
                .put("endSubmitTime", time(first.optString("submitTime")))
                .put("beginSendbackTime", "0")
                .put("endSendbackTime", "0")
                .put("textbookId", a.optString("textbookId"))
                .put("schemaId", a.optString("schemaId"))
                .put("subjectId", a.optString("subjectId"))
                .put("statusId", mine == null ? "4" : mine.optString("statusId"))
                .put("userId", userId);
        JSONArray answerList = new JSONArray();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (JSONObject q : questionsOf(server.data, assignmentId)) {
                String questionId = q.optString("questionId");
                JSONObject answer = null;
                for (JSONObject row : answers) {
                    if (questionId.equals(row.optString("questionId"))) {
                        answer = row;
                    }
                }
                JSONObject given = answer == null ? new JSONObject() : answer;
                String fileName = questionId + "_a.kdl";
                answerList.put(questionFields(q, assignmentId)
                        .put("objAnswer", q.optString("answer"))
                        .put("description", q.optString("description"))
                        .put("studentObjAnswer", given.optString("studentObjAnswer"))
                        .put("studentScore", given.optString("studentScore", "0"))
                        .put("needCorrect", given.optString("needCorrect", "0"))
                        .put("answerTime", given.optString("answerTime", "0"))
                        .put("remark", given.optString("remark"))
                        .put("studentSubjFile", fileName)
                        .put("userId", userId)
                        .put("correctStatus", given.optString("correctStatus", "0")));
                String imageFile = given.optString("imageFile");
                put(zip, fileName, imageFile.isEmpty() ? blankPage()
                        : Files.readAllBytes(new File(server.filesDir, imageFile).toPath()));
            }
            ini.put("answerList", answerList);
            put(zip, "json.ini", ini.toString().getBytes(StandardCharsets.UTF_8));
        }
        return server.publish("answers/" + userId + "/" + assignmentId + "/" + assignmentId + "_a.zip", bytes.toByteArray());
    }

    /** The fields of a question that both packages list. */
    private static JSONObject questionFields(JSONObject q, String assignmentId) throws JSONException {
        return new JSONObject()
                .put("questionId", q.optString("questionId"))
                .put("assignmentId", assignmentId)
                .put("questionName", q.optString("questionName"))
                .put("questionType", q.optString("questionType"))
                .put("questionNum", q.optString("questionNum"))
                .put("score", q.optString("score"))
                .put("subScore", q.optString("subScore"))
                .put("optionsNum", q.optString("optionsNum", "0"));
    }

    /** The questions of an assignment, in their order. */
    static List<JSONObject> questionsOf(ServerData data, String assignmentId) {
        List<JSONObject> questions = data.where("questions", "assignmentId", assignmentId);
        questions.sort((x, y) -> Integer.compare(x.optInt("questionNum"), y.optInt("questionNum")));
        return questions;
    }

    private static JSONObject assignmentFields(JSONObject a) throws JSONException {
        return new JSONObject()
                .put("assignmentId", a.optString("assignmentId"))
                .put("assignmentName", a.optString("assignmentName"))
                .put("creatorId", a.optString("creatorId"))
                .put("assignmentType", a.optString("assignmentType"))
                .put("score", a.optString("score", "100"))
                .put("createTime", a.getString("createTime"))
                .put("startTime", a.getString("startTime"))
                .put("finishTime", a.getString("finishTime"))
                .put("limitTime", a.optString("limitTime", "0"))
                .put("remindTime", a.getString("remindTime"))
                .put("chapterId", a.optString("chapterId"))
                .put("sectionId", a.optString("sectionId"));
    }

    private static String html(JSONObject a, JSONObject q) {
        return "<html><head><meta charset=\"UTF-8\"></head><body><h3>" + a.optString("assignmentName") + "</h3><p>"
                + q.optString("questionNum") + ". " + q.optString("questionName") + "</p><p>"
                + q.optString("description") + "</p></body></html>";
    }

    /** Fills in the absolute times of an assignment row from its day offsets, once. */
    private static JSONObject withTimes(JSONObject row) {
        if (row.has("assignTime")) {
            return row;
        }
        long now = System.currentTimeMillis() / 1000L;
        try {
            long assigned = now + row.optLong("assignDay") * DAY;
            row.put("assignTime", String.valueOf(assigned));
            row.put("createTime", String.valueOf(assigned));
            row.put("startTime", String.valueOf(row.has("startDay") ? now + row.optLong("startDay") * DAY : assigned));
            row.put("finishTime", row.has("finishDay") ? String.valueOf(now + row.optLong("finishDay") * DAY) : "0");
            row.put("remindTime", "0");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return row;
    }

    private static boolean any(String id) {
        return id.isEmpty() || "0".equals(id);
    }

    /** statusType: "0" all, "2" new (1), "1" finished (10), "3" in progress (the others). */
    private static boolean inStatus(String statusType, String statusId) {
        switch (statusType) {
            case "2":
                return "1".equals(statusId);
            case "1":
                return "10".equals(statusId);
            case "3":
                return !"1".equals(statusId) && !"10".equals(statusId);
            default:
                return true;
        }
    }

    private static String time(String seconds) {
        return seconds == null || seconds.isEmpty() ? "0" : seconds;
    }

    private static List<JSONObject> rows(ServerData data, String table) {
        List<JSONObject> rows = new ArrayList<JSONObject>();
        JSONArray all = data.table(table);
        for (int i = 0; i < all.length(); i++) {
            if (all.optJSONObject(i) != null) {
                rows.add(all.optJSONObject(i));
            }
        }
        return rows;
    }

    private static void put(ZipOutputStream zip, String name, byte[] content) throws IOException {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(content);
        zip.closeEntry();
    }

    /** A white page: the handwriting of a question that was handed in without a drawing. */
    private static byte[] blankPage() throws IOException {
        BufferedImage image = new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                image.setRGB(x, y, 0xFFFFFF);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
