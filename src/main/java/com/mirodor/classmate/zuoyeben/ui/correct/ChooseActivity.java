package com.mirodor.classmate.zuoyeben.ui.correct;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.mirodor.classmate.zuoyeben.R;
import com.mirodor.classmate.zuoyeben.UserSession;
import com.mirodor.classmate.zuoyeben.common.AppUtils;
import com.mirodor.classmate.zuoyeben.common.MyApplication;
import com.mirodor.classmate.zuoyeben.common.ZipUtils;
import com.mirodor.classmate.zuoyeben.database.DataRepository;
import com.mirodor.classmate.zuoyeben.model.AssignmentInfo;
import com.mirodor.classmate.zuoyeben.model.HomeworkDetail;
import com.mirodor.classmate.zuoyeben.model.Question;
import com.mirodor.classmate.zuoyeben.model.QuestionInfo;
import com.mirodor.classmate.zuoyeben.model.StudentAssignment;
import com.mirodor.classmate.zuoyeben.model.StudentInfo;
import com.mirodor.classmate.zuoyeben.ui.adapter.QuestionChoiceAdapter;
import com.mirodor.classmate.zuoyeben.ui.adapter.StudentCheckAdapter;
import com.mirodor.classmate.zuoyeben.ui.adapter.StudentChoiceAdapter;
import com.mirodor.classmate.zuoyeben.ui.adapter.StudentChoiceAdapter2;
import com.mirodor.classmate.zuoyeben.ui.webview.WebViewActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.ZipException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChooseActivity extends Activity {
    static final String TAG = "ASM-" + ChooseActivity.class.getSimpleName();

    /**
     * Always compared as the Strings "0", "1" and "2".
     */
    String watchMode; // 三种模式 0: 批改; 1: 点评; 2: 查看

    UserSession session;
    DataRepository dao;
    String assignmentId;
    HomeworkDetail assignment;
    List<StudentInfo> students;     //所有学生列表
    List<StudentInfo> visibleStudents;    //前台显示的学生
    List<QuestionInfo> cachedAnswers;
    List<Question> questions;
    private List<Question> originalQuestions;

    String selectedStuId;
    String selectedQuesId;
    /**
     * Counters of outstanding tasks. The finish checks treat values at or below 0 as done.
     */
    int pendingAutoCorrect;
    int pendingSubmit;
    int listMode;    //0 : 默认显示学生列表; 1: 显示题目列表
    /**
     * -1 means nothing is selected.
     */
    int selectedStuIndex;
    int selectedQuesIndex;
    Button switchListButton;

    private RadioGroup watchModeGroup;
    private RadioButton correctRadio;
    private RadioButton rectifyRadio;
    private RadioButton checkRadio;

    PullToRefreshGridView pullToRefreshGrid;
    StudentChoiceAdapter studentGridAdapter;

    GridView questionGrid;
    private GridView studentGridView;

    QuestionChoiceAdapter questionGridAdapter;
    StudentChoiceAdapter2 downloadAdapter;
    StudentCheckAdapter uploadAdapter;
    private List<StudentAssignment> stuAssignments;
    List<StudentAssignment> downloadList;
    List<StudentAssignment> uploadList;

    Button downloadButton;
    Button uploadButton;
    private Button autoCorrectButton;
    private Button seeStatButton;

    Button chooseAllDownloadButton;
    Button uploadChooseAllButton;

    ProgressDialog progressDialog;
    Dialog downloadDialog;
    Dialog uploadDialog;
    TextView progressInfoView;
    private TextView assignInfoView;

    int downloadCount = 0;
    int uploadCount = 0;
    boolean autoCorrecting;
    boolean submitting;
    String submittingInfo;
    String autoCorrectingInfo;
    String downloadingInfo;

    //是否正在刷新数据
    boolean isRefreshing;
    private boolean autoJudgeRectify;

    Handler handler = new ChooseHandler(this);

    /**
     * 根据作答的批改情况更新当前学生作业的状态
     */
    final void updateSelectedStudentStatus() {
        // Check mode never changes a paper's status.
        if (watchMode.endsWith("2")) {
            return;
        }
        AssignmentInfo group = dao.findAssignmentInfo(assignmentId, selectedStuId);
        if (group == null) {
            return;
        }
        // parseInt throws NumberFormatException when statusId is not a plain integer.
        int statusId = Integer.parseInt(group.getStatusId());
        int newStatusId = 7;
        // Only groups at 5, 6 or 7 are touched. The result is 6 if any answer has corrected "0",
        // otherwise 7. An empty answer map gives 7. For example, ten answers with one still "0"
        // give 6.
        if (statusId == 5 || statusId == 6 || statusId == 7) {
            // Rectify mode counts the rectify answers. The other modes count the correction
            // answers.
            Map<String, QuestionInfo> answerMap = watchMode.endsWith("1")
                    ? dao.mapUnrectifiedQuestionInfos(assignmentId, selectedStuId)
                    : dao.mapQuestionInfos(assignmentId, selectedStuId);
            for (Map.Entry<String, QuestionInfo> entry : answerMap.entrySet()) {
                // Only the value "0" counts as uncorrected; any other value counts as corrected.
                if (entry.getValue().getCorrected().equals("0")) {
                    newStatusId = 6; // 还有未批改的题目
                    break;
                }
            }
            if (statusId != newStatusId) {
                group.setStatusId(String.valueOf(newStatusId));
                dao.updateAssignmentInfo(group.toContentValues(), group.getAssignmentId(), group.getUserId());
            }
        }
    }

    /**
     * 第一道题的id, 没有题目时为"0"
     */
    final String getFirstQuestionId() {
        // "0" matches the no-selection id used by resetSelection.
        return questions.size() > 0 ? questions.get(0).getQuestionId() : "0";
    }

    /**
     * 第一个可处理的学生id, 没有时为"0"
     */
    final String getFirstDownloadableStudentId() {
        // Returns "0" when no visible student is downloadable in the current mode.
        String stuId = "0";
        if (visibleStudents.size() > 0) {
            for (StudentInfo info : visibleStudents) {
                if (isDownloadable(info.getStudentId())) {
                    return info.getStudentId();
                }
            }
        }
        return stuId;
    }

    /**
     * 切换到批改模式
     */
    final void switchToCorrectMode() {
        // Does nothing when already in this mode. Otherwise message 11 is posted after colours and
        // buttons are updated.
        if (!watchMode.equals("0")) {
            watchMode = "0";
            updateWatchModeColors();
            updateButtonVisibility();
            Message message = new Message();
            message.what = 11;
            handler.sendMessage(message);
        }
    }

    /**
     * 切换到点评模式
     */
    final void switchToRectifyMode() {
        if (!watchMode.equals("1")) {
            watchMode = "1";
            updateWatchModeColors();
            // switchListButton is hidden in rectify mode, so the student list is forced here and
            // listMode reset to 0.
            pullToRefreshGrid.setVisibility(View.VISIBLE);
            questionGrid.setVisibility(View.GONE);
            listMode = 0;
            switchListButton.setText(getResources().getText(R.string.change_to_ques_list));
            updateButtonVisibility();
            Message message = new Message();
            message.what = 11;
            handler.sendMessage(message);
        }
    }

    /**
     * 切换到查看模式
     */
    final void switchToCheckMode() {
        if (!watchMode.equals("2")) {
            watchMode = "2";
            updateWatchModeColors();
            updateButtonVisibility();
            Message message = new Message();
            message.what = 11;
            handler.sendMessage(message);
        }
    }

    /**
     * 显示作业信息
     */
    final void showAssignmentInfo() {
        String assignName = assignment.getAssignmentName();
        assignInfoView.setText(assignName);
    }


    /**
     * 判断学生的作业在当前模式下是否可处理
     */
    final boolean isDownloadable(String stuId) {
        // A paper counts only when both the report and the group exist. At report status 5 with
        // group 5, 6 or 7, correct mode needs cycleCount 0, rectify mode needs a non-zero count,
        // and check mode accepts any. Report status 8 to 10 counts only in check mode with group 8
        // to 10. Every other status returns false. Each call makes two database lookups.
        String assignId = assignment.getAssignmentId();
        String userId = UserSession.getInstance().getUserId();
        StudentAssignment assignReport = dao.findStudentAssignment(assignId, userId, stuId);
        AssignmentInfo ace = dao.findAssignmentInfo(assignId, stuId);
        if (assignReport == null) {
            return false;
        } else if (ace == null) {
            return false;
        } else if (assignReport.getStatusId().equals("0") || assignReport.getStatusId().equals("1")) {
        } else if (assignReport.getStatusId().equals("4")) {
        } else if (assignReport.getStatusId().equals("5")) {
            if (ace.getStatusId().equals("5") || ace.getStatusId().equals("6") || ace.getStatusId().equals("7")) {
                if (watchMode.equals("0")) {
                    if (Integer.parseInt(assignReport.getCycleCount()) == 0) {
                        return true;
                    }
                } else if (watchMode.equals("1")) {
                    if (Integer.parseInt(assignReport.getCycleCount()) == 0) {

                    } else {
                        return true;
                    }
                } else {
                    return true;
                }
            }
        } else if (assignReport.getStatusId().equals("8") || assignReport.getStatusId().equals("9") || assignReport.getStatusId().equals("10")) {
            if (watchMode.equals("0")) {
            } else if (watchMode.equals("1")) {
            } else {
                if (ace.getStatusId().equals("8") || ace.getStatusId().equals("9") || ace.getStatusId().equals("10")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 获得查看模式的题目列表
     *
     * @return
     */
    final List<Question> getCheckQuestions() {
        // The list is new, but its Question objects are the same ones held by questions and
        // originalQuestions, so the limit 11 is seen through those too.
        List<Question> questionArray = new ArrayList<Question>();
        questionArray.addAll(questions);
        List<StudentInfo> students = getDownloadableStudents();
        // Limits are set only when at least one student is downloadable. Otherwise they keep
        // whatever value was set last.
        if (students.size() != 0) {
            for (Question question : questionArray) {
                question.setSubQuestionLimit(11);
            }
        }
        return questionArray;
    }

    /**
     * 解析下载学生列表
     *
     * @param studentsList
     */
    final void parseStudents(String studentsList) {
        try {
            JSONObject jsonObject = new JSONObject(studentsList);
            JSONArray studentsArray = jsonObject.getJSONArray("assignList");
            // The list is cleared first. A JSON error midway leaves it partly filled and skips the
            // database save.
            students.clear();
            for (int i = 0; i < studentsArray.length(); i++) {
                JSONObject cellObject = studentsArray.getJSONObject(i);
                StudentInfo studentInfo = new StudentInfo();
                studentInfo.setUserId(UserSession.getInstance().getUserId());
                studentInfo.setAsmId(assignmentId);
                // Each entry must have stuId and studentName, or getString throws.
                studentInfo.setStudentId(cellObject.getString("stuId"));
                studentInfo.setStudentName(cellObject.getString("studentName"));
                students.add(studentInfo);
            }
            dao.deleteStudents(session.getUserId(), assignmentId);
            dao.saveStudents(students);  //保存学生列表
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获得已经提交了的学生列表
     *
     * @return
     */
    final List<StudentInfo> getDownloadableStudents() {
        List<StudentInfo> interimList = new ArrayList<>();
        for (StudentInfo info : visibleStudents) {
            if (isDownloadable(info.getStudentId())) {
                interimList.add(info);
            }
        }
        return interimList;
    }

    /**
     * 需要订正的作答列表
     */
    final List<QuestionInfo> getNeedRectifyAnswers(String stuId) {
        List<QuestionInfo> answers = new ArrayList<>();
        for (QuestionInfo info : dao.listQuestionInfos(assignmentId, stuId)) {
            if (info.getNeedRectify().equals("1")) {
                answers.add(info);
            }
        }
        return answers;
    }

    /**
     * 解析学生答题信息列表
     *
     * @param result
     */
    final void parseStuAssignments(String result) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            JSONArray assignArray = jsonObject.getJSONArray("assignList");
            // Every key read below is required. A missing one aborts the whole parse, and message
            // 1 is not sent.
            stuAssignments.clear();
            for (int i = 0; i < assignArray.length(); i++) {
                JSONObject cellObject = assignArray.getJSONObject(i);
                StudentAssignment report = new StudentAssignment();
                report.setUserId(UserSession.getInstance().getUserId()); //使用当前用户id
                report.setAssignmentId(assignmentId);
                report.setAssignmentName(assignment.getAssignmentName());
                report.setBeginSubmitTime(cellObject.getString("beginSubmitTime"));
                report.setStatusId(cellObject.getString("statusId"));
                report.setBeginSendbackTime(cellObject.getString("beginSendbackTime"));
                report.setCycleCount(cellObject.getString("cycleCount"));
                report.setEndSendbackTime(cellObject.getString("endSendbackTime"));
                report.setAssignTime(cellObject.getString("assignTime"));
                report.setEndAnswerTime(cellObject.getString("endAnswerTime"));
                report.setStuId(cellObject.getString("stuId"));
                report.setEndSubmitTime(cellObject.getString("endSubmitTime"));
                report.setFileUrl(cellObject.getString("fileUrl"));
                report.setBeginAnswerTime(cellObject.getString("beginAnswerTime"));
                stuAssignments.add(report);
            }
            dao.deleteStudentAssignments(assignmentId, session.getUserId());
            dao.saveStudentAssignments(stuAssignments);
            Message message = new Message();
            message.what = 1;
            handler.sendMessage(message);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据 watchMode 获取要显示的学生列表
     */
    final List<StudentInfo> getShowStudents() {
        HashMap<String, QuestionInfo> infoMap = null;
        if (watchMode.equals("0")) {
            Log.d(TAG, "get show student list in correct");
            List<StudentInfo> showStudents = new ArrayList<>();
            List<StudentInfo> waitDownloadStudents = new ArrayList<>();
            List<StudentInfo> waitUploadStudents = new ArrayList<>();
            List<StudentInfo> correctingStudents = new ArrayList<>();
            List<StudentInfo> waitCheckStudents = new ArrayList<>();
            List<StudentInfo> checkedStudents = new ArrayList<>();
            List<StudentInfo> otherStudents = new ArrayList<>();
            boolean mapIsLoaded = false;
            for (StudentInfo info : students) {
                String studentId = info.getStudentId();
                String assignmentId = this.assignmentId;
                String userId = UserSession.getInstance().getUserId();
                StudentAssignment report = dao.findStudentAssignment(assignmentId, userId, studentId);
                // Category codes 0 to 5 go into six lists. The result is ordered 0, 1, 2, 3, 4, 5.
                int attr;
                // A missing report or status 0 or 1 falls into category 5.
                if (report == null || Integer.parseInt(report.getStatusId()) == 0 || Integer.parseInt(report.getStatusId()) == 1) {
                    attr = 5;
                } else if (Integer.parseInt(report.getStatusId()) == 4) {
                    attr = (Integer.parseInt(report.getCycleCount()) != 0) ? 3 : 0;
                } else if (Integer.parseInt(report.getStatusId()) == 5) {
                    AssignmentInfo group = dao.findAssignmentInfo(assignmentId, studentId);
                    if (group == null) {
                        attr = (Integer.parseInt(report.getCycleCount()) != 0) ? 3 : 0;
                    } else if (Integer.parseInt(group.getStatusId()) == 5 || Integer.parseInt(group.getStatusId()) == 6) {
                        attr = (Integer.parseInt(report.getCycleCount()) != 0) ? 3 : 2;
                    } else if (Integer.parseInt(group.getStatusId()) == 7) {
                        attr = (Integer.parseInt(report.getCycleCount()) == 0) ? 1 : 3;
                    } else {
                        attr = (Integer.parseInt(report.getCycleCount()) == 0) ? 0 : 3;
                    }
                } else if (Integer.parseInt(report.getStatusId()) == 8 || Integer.parseInt(report.getStatusId()) == 9) {
                    Integer.parseInt(report.getCycleCount());
                    attr = 3;
                } else if (Integer.parseInt(report.getStatusId()) == 10) {
                    attr = 4;
                } else {
                    attr = 5;
                }
                // The category code is stored through setMaxScore, and the note is cleared so a
                // note from an earlier pass does not linger.
                info.setMaxScore(attr);
                info.setNote("");
                if (attr == 0) {
                    waitDownloadStudents.add(info);
                } else if (attr == 1) {
                    waitUploadStudents.add(info);
                } else if (attr == 2) {
                    correctingStudents.add(info);
                    // The answer map is loaded at most once per call, and only when some student
                    // lands in category 2.
                    if (!mapIsLoaded) {
                        infoMap = dao.mapQuestionInfosOfAssignment(this.assignmentId);
                        mapIsLoaded = true;
                    }
                    if (infoMap != null) {
                        // 已批改题数 / 总题数
                        int correctedCount = 0;
                        int totalCount = 0;
                        for (Map.Entry<String, QuestionInfo> entry : infoMap.entrySet()) {
                            QuestionInfo ques = entry.getValue();
                            if (ques.getUserId().equals(info.getStudentId())) {
                                totalCount++;
                                if (ques.getCorrected().equals("1")) {
                                    correctedCount++;
                                }
                            }
                        }
                        // Corrected answers over all of the student's answers, for example
                        // "(3/10)".
                        info.setNote("(" + correctedCount + "/" + totalCount + ")");
                    }
                } else if (attr == 3) {
                    waitCheckStudents.add(info);
                } else if (attr == 4) {
                    checkedStudents.add(info);
                } else {
                    otherStudents.add(info);
                }
            }
            showStudents.addAll(waitDownloadStudents);
            showStudents.addAll(waitUploadStudents);
            showStudents.addAll(correctingStudents);
            showStudents.addAll(waitCheckStudents);
            showStudents.addAll(checkedStudents);
            showStudents.addAll(otherStudents);
            return showStudents;
        }
        if (watchMode.equals("1")) {
            return getRectifyStudents();
        }
        if (watchMode.equals("2")) {
            return getCheckStudents();
        }
        return null;
    }

    /**
     * 获取点评模式的学生列表
     *
     * @return
     */
    final List<StudentInfo> getRectifyStudents() {
        List<StudentInfo> rectifyStudents = new ArrayList<>();
        List<StudentInfo> waitUploadAssignments = new ArrayList<>();
        List<StudentInfo> waitUploadWatchs = new ArrayList<>();
        List<StudentInfo> waitUploadCorrects = new ArrayList<>();
        List<StudentInfo> waitDownloadAssignments = new ArrayList<>();
        List<StudentInfo> waitDownloadWatchs = new ArrayList<>();
        List<StudentInfo> waitDownloadCorrects = new ArrayList<>();
        HashMap<String, QuestionInfo> infoMap = null;
        boolean mapIsLoaded = false;
        for (StudentInfo info : students) {
            String studentId = info.getStudentId();
            String assignmentId = this.assignmentId;
            String userId = UserSession.getInstance().getUserId();
            StudentAssignment report = dao.findStudentAssignment(assignmentId, userId, studentId);
            StringBuilder builder = new StringBuilder();
            // This defaults to 5. In the status 4 and 5 branches a cycleCount of 0 also gives 5,
            // so first-round papers go to the end of this list.
            int attrX = 5;
            if (report == null) {               // 未分配状态
            } else if (Integer.parseInt(report.getStatusId()) == 0 || Integer.parseInt(report.getStatusId()) == 1) {
            } else if (Integer.parseInt(report.getStatusId()) == 4) {
                // 待下载
                attrX = (Integer.parseInt(report.getCycleCount()) == 0) ? 5 : 0;
            } else if (Integer.parseInt(report.getStatusId()) == 5) {
                // 已下载
                AssignmentInfo group = dao.findAssignmentInfo(assignmentId, studentId);
                if (group == null) {
                    attrX = (Integer.parseInt(report.getCycleCount()) == 0) ? 5 : 0;
                } else if (Integer.parseInt(group.getStatusId()) == 5) {      // 待批改
                    attrX = (Integer.parseInt(report.getCycleCount()) == 0) ? 5 : 2;
                } else if (Integer.parseInt(group.getStatusId()) == 6) {      // 批改中
                    attrX = (Integer.parseInt(report.getCycleCount()) == 0) ? 5 : 2;
                } else if (Integer.parseInt(group.getStatusId()) == 7) {      // 待上传
                    attrX = (Integer.parseInt(report.getCycleCount()) == 0) ? 5 : 1;
                } else {
                    attrX = (Integer.parseInt(report.getCycleCount()) == 0) ? 5 : 0;
                }
            } else if (Integer.parseInt(report.getStatusId()) == 8) {
                int cycleCount = Integer.parseInt(report.getCycleCount());
                // Status 8 is category 3 whatever the cycleCount, while status 9 needs a non-zero
                // count.
                attrX = 3;
            } else if (Integer.parseInt(report.getStatusId()) == 9) {
                attrX = (Integer.parseInt(report.getCycleCount()) == 0) ? 5 : 3;
            } else if (Integer.parseInt(report.getStatusId()) == 10) {
                // 已查看
                attrX = 4;
            }
            info.setMaxScore(attrX);
            info.setNote("");
            if (attrX == 0) {
                waitDownloadAssignments.add(info);          //待下载的学生
            } else if (attrX == 1) {
                waitUploadAssignments.add(info);            //待上传的学生
            } else if (attrX == 2) {
                waitUploadCorrects.add(info);               //待批改的学生
                if (!mapIsLoaded) {
                    infoMap = dao.mapQuestionInfosOfAssignment(assignmentId);
                    mapIsLoaded = true;
                }
                if (infoMap != null) {
                    // 已批改题数 / 需订正题数
                    int teacherCorrectTimes = 0;
                    int teacherCommentTimes = 0;
                    Iterator iterator = infoMap.entrySet().iterator();
                    while (iterator.hasNext()) {
                        Map.Entry entry = (Map.Entry) iterator.next();
                        QuestionInfo ques = (QuestionInfo) entry.getValue();
                        if (!ques.getUserId().equals(info.getStudentId())) continue;
                        if (ques.getNeedRectify().equals("1")) {
                            teacherCommentTimes++;
                            if (ques.getCorrected().equals("1")) {
                                teacherCorrectTimes++;
                            }
                        }
                    }
                    // Corrected answers over answers marked for rectification, for example
                    // "(2/4)".
                    builder.append("(").append(teacherCorrectTimes).append("/").append(teacherCommentTimes).append(")");
                    info.setNote(builder.toString());
                }
            } else if (attrX == 3) {
                waitDownloadWatchs.add(info);               //待查看的学生
            } else if (attrX == 4) {
                waitUploadWatchs.add(info);
            } else {
                waitDownloadCorrects.add(info);
            }
        }
        // Appended in category order 0, 1, 2, 3, 4, 5.
        rectifyStudents.addAll(waitDownloadAssignments);
        rectifyStudents.addAll(waitUploadAssignments);
        rectifyStudents.addAll(waitUploadCorrects);
        rectifyStudents.addAll(waitDownloadWatchs);
        rectifyStudents.addAll(waitUploadWatchs);
        rectifyStudents.addAll(waitDownloadCorrects);
        return rectifyStudents;
    }

    /**
     * 根据 watchMode 获取要显示的题目列表
     */
    final List<Question> getShowQuestions() {
        if (watchMode.equals("0")) {
            List<Question> showQuestions = new ArrayList<>();
            showQuestions.addAll(questions);
            // Two database lookups per visible student, done once per call rather than per
            // question.
            List<StudentInfo> downloadableStudents = getDownloadableStudents();
            int size = downloadableStudents.size();
            HashMap<String, QuestionInfo> correctStateMap = dao.mapQuestionInfosOfAssignment(assignmentId);
            for (Question question : showQuestions) {
                int markedCount = countMarkedAnswers(question.getQuestionId(), downloadableStudents, correctStateMap);
                String note;
                // Limit 8 means no downloadable students, 10 means all are marked, and 9 means
                // partly marked. The partial note reads, for example, "(3/5)" for 3 of 5 students
                // marked. These values are written onto shared Question objects.
                if (size == 0) {
                    question.setSubQuestionLimit(8);
                    note = "";
                } else if (size == markedCount) {
                    question.setSubQuestionLimit(10);
                    note = getString(R.string.show_state_ques_complete);
                } else {
                    question.setSubQuestionLimit(9);
                    note = "(" + markedCount + "/" + size + ")";
                }
                question.setAnswerDetail(note);
            }
            return showQuestions;
        }
        if (watchMode.equals("1")) {
            // Rectify mode returns the live list, not a copy.
            return questions;
        }
        if (watchMode.equals("2")) {
            return getCheckQuestions();
        }
        return null;
    }

    /**
     * 题目在列表中的位置, 找不到时为 -1
     */
    final int indexOfQuestion(String quesId) {
        // Searches questions, not the list last shown.
        for (int i = 0; i < questions.size(); i++) {
            if (questions.get(i).getQuestionId().equals(quesId)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 获取待查阅的学生列表
     *
     * @return
     */
    final List<StudentInfo> getCheckStudents() {
        List<StudentInfo> waitCheckStudents = new ArrayList<>();
        List<StudentInfo> checkedStudents = new ArrayList<>();
        List<StudentInfo> undownloadStudents = new ArrayList<>();
        for (StudentInfo student : students) {  //所有学生
            String stuId = student.getStudentId();
            String assiId = this.assignmentId;
            String currUserId = UserSession.getInstance().getUserId();
            StudentAssignment assignment = dao.findStudentAssignment(assiId, currUserId, stuId);
            // 7 means the report and group are at matching stages (5 with 5 to 7, or 8 to 10 with
            // 8 to 10). 6 means status 4, or a missing or out-of-step group. 5 covers everything
            // else. The result lists 7, then 6, then 5.
            int attr = 5;
            if (assignment == null) {

            } else if (Integer.parseInt(assignment.getStatusId()) == 0 || Integer.parseInt(assignment.getStatusId()) == 1) {

            } else if (Integer.parseInt(assignment.getStatusId()) == 4) {
                //待下载
                attr = 6;
            } else if (Integer.parseInt(assignment.getStatusId()) == 5) {
                //已下载
                AssignmentInfo info = dao.findAssignmentInfo(assiId, stuId);
                if (info == null) {
                    attr = 6;
                } else if (Integer.parseInt(info.getStatusId()) == 5) {
                    attr = 7;
                } else if (Integer.parseInt(info.getStatusId()) == 6) {
                    attr = 7;
                } else if (Integer.parseInt(info.getStatusId()) == 7) {
                    attr = 7;
                } else {
                    attr = 6;
                }
            } else if (Integer.parseInt(assignment.getStatusId()) == 8) {
                //待查看
                AssignmentInfo info = dao.findAssignmentInfo(assiId, stuId);
                if (info == null) {
                    attr = 6;
                } else if (Integer.parseInt(info.getStatusId()) == 8) {
                    attr = 7;
                } else if (Integer.parseInt(info.getStatusId()) == 9) {
                    attr = 7;
                } else if (Integer.parseInt(info.getStatusId()) == 10) {
                    attr = 7;
                } else {
                    attr = 6;
                }
            } else if (Integer.parseInt(assignment.getStatusId()) == 9) {
                //待查看
                AssignmentInfo info = dao.findAssignmentInfo(assiId, stuId);
                if (info == null) {
                    attr = 6;
                } else if (Integer.parseInt(info.getStatusId()) == 8) {
                    attr = 7;
                } else if (Integer.parseInt(info.getStatusId()) == 9) {
                    attr = 7;
                } else if (Integer.parseInt(info.getStatusId()) == 10) {
                    attr = 7;
                } else {
                    attr = 6;
                }
            } else if (Integer.parseInt(assignment.getStatusId()) == 10) {
                //已查看
                AssignmentInfo info = dao.findAssignmentInfo(assiId, stuId);
                if (info == null) {
                    attr = 6;
                } else if (Integer.parseInt(info.getStatusId()) == 8) {
                    attr = 7;
                } else if (Integer.parseInt(info.getStatusId()) == 9) {
                    attr = 7;
                } else if (Integer.parseInt(info.getStatusId()) == 10) {
                    attr = 7;
                } else {
                    attr = 6;
                }
            } else {

            }
            // Unlike the other modes, the note is not cleared here.
            student.setMaxScore(attr);
            if (attr == 7) {
                checkedStudents.add(student);
            } else if (attr == 6) {
                waitCheckStudents.add(student);
            } else {
                undownloadStudents.add(student);
            }
        }
        List<StudentInfo> studentInfos = new ArrayList<>();
        studentInfos.addAll(checkedStudents);
        studentInfos.addAll(waitCheckStudents);
        studentInfos.addAll(undownloadStudents);
        return studentInfos;
    }

    /**
     * 学生在列表中的位置, 找不到时为 -1
     */
    final int indexOfStudent(String stuId) {
        // Searches visibleStudents, so the index matches the grid, not the full students list.
        for (int i = 0; i < visibleStudents.size(); i++) {
            if (visibleStudents.get(i).getStudentId().equals(stuId)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 根据 watchMode 设置菜单按钮是否可见
     */
    final void updateButtonVisibility() {
        if (watchMode.equals("0")) {
            switchListButton.setVisibility(View.VISIBLE);
            downloadButton.setVisibility(View.VISIBLE);
            uploadButton.setVisibility(View.VISIBLE);
            autoCorrectButton.setVisibility(View.VISIBLE);
        } else if (watchMode.equals("1")) {
            switchListButton.setVisibility(View.GONE);
            downloadButton.setVisibility(View.VISIBLE);
            uploadButton.setVisibility(View.VISIBLE);
            autoCorrectButton.setVisibility(View.GONE);
        } else if (watchMode.equals("2")) {
            switchListButton.setVisibility(View.VISIBLE);
            downloadButton.setVisibility(View.VISIBLE);
            uploadButton.setVisibility(View.GONE);
            autoCorrectButton.setVisibility(View.GONE);
        }
        // seeStatButton is hidden in modes 0 and 1 but never made visible here, so in mode 2 it
        // keeps its last visibility.
        if (watchMode.equals("0") || watchMode.equals("1")) {
            seeStatButton.setVisibility(View.GONE);
        }
    }

    /**
     * 根据 watchMode 设置模式按钮的颜色
     */
    final void updateWatchModeColors() {
        if (watchMode.equals("0")) {
            correctRadio.setTextColor(0xffffffff);
            rectifyRadio.setTextColor(getResources().getColor(R.color.ac_watch_mode_btn_brown));
            checkRadio.setTextColor(getResources().getColor(R.color.ac_watch_mode_btn_brown));
        } else if (watchMode.equals("1")) {
            correctRadio.setTextColor(getResources().getColor(R.color.ac_watch_mode_btn_brown));
            rectifyRadio.setTextColor(0xffffffff);
            checkRadio.setTextColor(getResources().getColor(R.color.ac_watch_mode_btn_brown));
        } else if (watchMode.equals("2")) {
            correctRadio.setTextColor(getResources().getColor(R.color.ac_watch_mode_btn_brown));
            rectifyRadio.setTextColor(getResources().getColor(R.color.ac_watch_mode_btn_brown));
            checkRadio.setTextColor(0xffffffff);
        }
    }

    /**
     * 更新下载按钮上的数量
     */
    final void updateDownloadCount() {
        // This is recomputed from the database on each call. doBtnAction reads the stored count to
        // decide whether to open the download dialog.
        downloadCount = getNewComeAssignments().size();
        if (downloadButton != null) {
            if (watchMode.equals("2")) {
                // In check mode the label uses the can_download prefix instead of new_come.
                downloadButton.setText(getResources().getString(R.string.can_download) + downloadCount);
                return;
            }
            downloadButton.setText(getResources().getString(R.string.new_come) + downloadCount);
        }
    }

    /**
     * 刷新数据(防止重复点击)
     */
    final void refreshIfOnline() {
        // Returns without refreshing when AppUtils.isRepeatedClick1sAlt reports a repeat.
        if (AppUtils.isRepeatedClick1sAlt()) return;
        refreshData();
    }

    /**
     * 更新上传按钮上的数量
     */
    final void updateUploadCount() {
        uploadCount = getWaitingUploads().size();
        Button button = uploadButton;
        if (button != null) {
            button.setText(getResources().getString(R.string.wait_for_upload) + uploadCount);
        }
    }

    /**
     * 刷新数据
     */
    final void refreshData() {
        // Offline, message 1 is posted at once without contacting the server.
        if (UserSession.getInstance().isOfflineMode()) {  // 离线模式
            sendRefreshMessage();
        } else {
            // Online, a new thread is started on every call. onResume calls this directly,
            // bypassing the click check in refreshIfOnline.
            Thread thread = new Thread(new ReloadRunnable(this));
            thread.start();
        }
    }

    private void sendRefreshMessage() {
        Message message = new Message();
        message.what = 1;
        handler.sendMessage(message);
    }

    /**
     * 获得待上传的作业
     *
     * @return
     */
    final List<StudentAssignment> getWaitingUploads() {
        List<StudentAssignment> report = new ArrayList<>();
        String userId = session.getUserId();
        for (StudentInfo info : visibleStudents) {
            String assignmentId = this.assignmentId;
            String studentId = info.getStudentId();
            AssignmentInfo meta = dao.findAssignmentInfo(assignmentId, studentId);
            boolean isOK = false;
            // Only papers whose group is at status 7 can be uploaded.
            if (meta != null && Integer.parseInt(meta.getStatusId()) == 7) {
                isOK = true;
            }
            if (!isOK) continue;
            StudentAssignment assignment1 = dao.findStudentAssignment(this.assignmentId, userId, info.getStudentId());
            if (assignment1 == null) continue;
            int cycleCount = 0;
            // An empty cycleCount is treated as 0.
            if (!assignment1.getCycleCount().equals("")) {
                cycleCount = Integer.parseInt(assignment1.getCycleCount());
            }
            // Rectify mode needs a positive count and correct mode needs 0. Check mode adds
            // nothing, so the list is always empty there.
            if (watchMode.equals("1")) {
                if (cycleCount > 0) {
                    report.add(assignment1);
                }
            } else if (watchMode.equals("0")) {
                if (cycleCount == 0) {
                    report.add(assignment1);
                }
            }
        }
        return report;
    }

    /**
     * 清除选中的学生和题目
     */
    final void resetSelection() {
        // "0" ids and -1 indexes mean nothing is selected, the same defaults as in onCreate.
        selectedStuId = "0";
        selectedQuesId = "0";
        selectedStuIndex = -1;
        selectedQuesIndex = -1;
    }

    /**
     * return queue: A queue consisting of new paper received from the server.
     */
    final List<StudentAssignment> getNewComeAssignments() {
        // A paper is new at report status 4, or at status 5 with no group or a group outside 5 to
        // 7. In those cases correct mode needs cycleCount 0, rectify mode needs a non-zero count,
        // and check mode accepts any. Statuses 8 to 10 count only in check mode, and only when the
        // group is missing or outside 8 to 10. Statuses 0, 1 and any others never count.
        List<StudentAssignment> report = new ArrayList<>();
        String userId = session.getUserId();
        for (StudentInfo info : visibleStudents) {
            boolean isOK = true;
            StudentAssignment assignment = dao.findStudentAssignment(assignmentId, UserSession.getInstance().getUserId(), info.getStudentId());
            if (assignment == null) isOK = false;
            else if (Integer.parseInt(assignment.getStatusId()) == 0 || Integer.parseInt(assignment.getStatusId()) == 1)
                isOK = false;
            else if (Integer.parseInt(assignment.getStatusId()) == 4) {
                if (watchMode.equals("0")) {
                    if (Integer.parseInt(assignment.getCycleCount()) != 0)
                        isOK = false;
                } else if (watchMode.equals("1")) {
                    if (Integer.parseInt(assignment.getCycleCount()) == 0)
                        isOK = false;
                }
            } else if (Integer.parseInt(assignment.getStatusId()) == 5) {
                AssignmentInfo info2 = dao
                        .findAssignmentInfo(assignmentId, info.getStudentId());
                if (info2 == null) {
                    if (watchMode.equals("0")) {
                        if (Integer.parseInt(assignment.getCycleCount()) != 0)
                            isOK = false;
                    } else if (watchMode.equals("1")) {
                        if (Integer.parseInt(assignment.getCycleCount()) == 0)
                            isOK = false;
                    }
                } else {
                    if (Integer.parseInt(info2.getStatusId()) == 5)
                        isOK = false;
                    else if (Integer.parseInt(info2.getStatusId()) == 6)
                        isOK = false;
                    else if (Integer.parseInt(info2.getStatusId()) == 7)
                        isOK = false;
                    else if (watchMode.equals("0")) {
                        if (Integer.parseInt(assignment.getCycleCount()) != 0)
                            isOK = false;
                    } else if (watchMode.equals("1")) {
                        if (Integer.parseInt(assignment.getCycleCount()) == 0)
                            isOK = false;
                    }
                }
            } else if (Integer.parseInt(assignment.getStatusId()) == 8) {
                if (watchMode.equals("0")) {
                    isOK = false;
                } else if (watchMode.equals("1")) {
                    isOK = false;
                } else {
                    AssignmentInfo group = dao.findAssignmentInfo(assignmentId, info.getStudentId());
                    if (group != null && (Integer.parseInt(group.getStatusId()) == 8
                            || Integer.parseInt(group.getStatusId()) == 9
                            || Integer.parseInt(group.getStatusId()) == 10)) {
                        isOK = false;
                    }
                }
            } else if (Integer.parseInt(assignment.getStatusId()) == 9) {
                if (watchMode.equals("0")) {
                    isOK = false;
                } else if (watchMode.equals("1")) {
                    isOK = false;
                } else {
                    AssignmentInfo group = dao.findAssignmentInfo(assignmentId, info.getStudentId());
                    if (group != null && (Integer.parseInt(group.getStatusId()) == 8
                            || Integer.parseInt(group.getStatusId()) == 9
                            || Integer.parseInt(group.getStatusId()) == 10)) {
                        isOK = false;
                    }
                }
            } else if (Integer.parseInt(assignment.getStatusId()) == 10) {
                if (watchMode.equals("0")) {
                    isOK = false;
                } else if (watchMode.equals("1")) {
                    isOK = false;
                } else {
                    AssignmentInfo group = dao.findAssignmentInfo(assignmentId, info.getStudentId());
                    if (group != null && (Integer.parseInt(group.getStatusId()) == 8
                            || Integer.parseInt(group.getStatusId()) == 9
                            || Integer.parseInt(group.getStatusId()) == 10)) {
                        isOK = false;
                    }
                }
            } else {
                isOK = false;
            }
            if (!isOK) continue;
            // The report is read again for the result, and a null one is skipped.
            StudentAssignment item = dao.findStudentAssignment(assignmentId, userId, info.getStudentId());
            if (item != null)
                report.add(item);
        }
        return report;
    }

    /**
     * 初始化进度条
     */
    final void initProgressDialog() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setIndeterminate(false);
        progressDialog.setCancelable(false);
    }

    /**
     * 自动批改全部结束后更新界面
     */
    final void checkAutoCorrectFinished() {
        // A counter at or below 0 means every auto-correction task has finished.
        if (pendingAutoCorrect <= 0) {
            TextView infoView = progressInfoView;
            if (infoView != null) {
                infoView.setVisibility(View.GONE);
            }
            autoCorrecting = false;
            dismissProgressDialog();
            Message message = new Message();
            message.what = 1;
            handler.sendMessage(message);
        }
    }

    final void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * 提交全部结束后提示并刷新
     */
    final void checkSubmitFinished() {
        // A counter at or below 0 means every submission has finished. The refresh then goes
        // through the repeat-click check in refreshIfOnline.
        if (pendingSubmit <= 0) {
            dismissProgressDialog();
            submitting = false;
            Toast.makeText(this, getString(R.string.submit_succeed), Toast.LENGTH_SHORT).show();
            refreshIfOnline();
        }
    }

    /**
     * 获取学生的姓名
     */
    private String getStudentName(String stuId) {
        // Returns "" when the id is not among the visible students.
        String name = "";
        for (StudentInfo student : visibleStudents) {
            if (student.getStudentId().equals(stuId)) {
                name = student.getStudentName();
                break;
            }
        }
        return name;
    }

    /**
     * 客观题自动判断
     */
    private void autoJudge(QuestionInfo info) {
        // With the preference off, needCorrect keeps the value it already had.
        if (!autoJudgeRectify) return;
        // Empty score strings count as 0, so a question with both scores empty gets needCorrect
        // "0".
        Double stuScore = 0.0;
        Double fullScore = 0.0;
        if (!info.getStudentScore().equals("")) stuScore = Double.parseDouble(info.getStudentScore());
        if (!info.getScore().equals("")) fullScore = Double.parseDouble(info.getScore());
        // Scores within 0.00001 count as equal, so "2" and "2.0" match.
        if (Math.abs(fullScore - stuScore) < 0.00001) {
            info.setNeedCorrect("0"); //不需要更改
        } else {
            info.setNeedCorrect("1");
        }
    }

    /**
     * 计算部分给分的分数
     */
    private static double calcPartialScore(String studentAnswer, String answer, String scoreStr) {
        Double partialScore = 0.00;
        Integer rightCount = 0;
        Integer answerLen = studentAnswer.length();
        // An empty score string counts as 0, so the result is 0 whatever matches.
        if (!scoreStr.equals("")){
            partialScore = Double.parseDouble(scoreStr);
        }
        for (int i = 0; i < studentAnswer.length(); i++) {
            if (i <= answer.length() - 1) {
                String studentStr = studentAnswer.substring(i, i + 1);
                String answerStr = answer.substring(i, i + 1);
                if (answerStr.equals(studentStr)) {
                    rightCount = rightCount + 1;
                }
            }
        }
        // The score is the full score times the matched positions over the length of the first
        // argument. For example, "ABCD" against "ABCE" with score "4" matches 3 of 4 positions and
        // gives 3.0. Positions past the end of the second string count as misses but stay in the
        // denominator.
        return partialScore * (rightCount / (1.0 * answerLen));
    }

    /**
     * 计算改过了的试题
     */
    private int countMarkedAnswers(String quesId, List<StudentInfo> infos, HashMap<String, QuestionInfo> correctStateMap) {
        int count = 0;
        for (StudentInfo student : infos) {
            // The key is student id, assignment id and question id joined with no separator. For
            // example, student "12", assignment "34" and question "5" give "12345". It has to
            // match the keys that dao.mapQuestionInfosOfAssignment returns.
            QuestionInfo info = correctStateMap.get(student.getStudentId() + assignmentId + quesId);
            if (info != null && info.getCorrected().equals("1")) {
                count = count + 1;
            }
        }
        return count;
    }

    /**
     * 把作业信息和作答列表写入 json.ini
     */
    final void saveAssignmentToJson(StudentAssignment report) throws JSONException {
        AssignmentInfo group = dao.findAssignmentInfo(report.getAssignmentId(), report.getStuId());
        // Nothing is written when no group exists for the student.
        if (group == null) {
            return;
        }
        JSONObject object = new JSONObject();
        object.put("beginSendbackTime", group.getBeginSendbackTime());
        object.put("beginAnswerTime", group.getBeginAnswerTime());
        object.put("textbookId", group.getTextbookId());
        object.put("endSendbackTime", group.getEndSendbackTime());
        object.put("fromUserId", group.getFromUserId());
        object.put("assignmentName", group.getAssignmentName());
        object.put("creatorId", group.getCreatorId());
        object.put("classId", group.getClassId());
        object.put("chapterId", group.getChapterId());
        object.put("score", group.getScore());
        object.put("endAnswerTime", group.getEndAnswerTime());
        object.put("beginSubmitTime", group.getBeginSubmitTime());
        object.put("assignTime", group.getAssignTime());
        object.put("remindTime", group.getRemindTime());
        object.put("schemaId", group.getSchemaId());
        object.put("limitTime", group.getLimitTime());
        // This is the group's local status, for example "7" once every answer is corrected.
        object.put("statusId", group.getStatusId());
        object.put("endSubmitTime", group.getEndSubmitTime());
        object.put("sectionId", group.getSectionId());
        object.put("subjectId", group.getSubjectId());
        object.put("assignmentId", group.getAssignmentId());
        object.put("assignmentType", group.getAssignmentType());
        object.put("createTime", group.getCreateTime());
        object.put("startTime", group.getStartTime());
        object.put("finishTime", group.getFinishTime());
        object.put("userId", group.getUserId());
        List<QuestionInfo> answers = dao.listQuestionInfos(group.getAssignmentId(), group.getUserId());
        // answerList is left out entirely when there are no answers.
        if (answers != null && answers.size() != 0) {
            JSONArray answerArray = new JSONArray();
            for (QuestionInfo info : answers) {
                JSONObject answerObject = new JSONObject();
                answerObject.put("description", info.getDescription());
                answerObject.put("objAnswer", info.getObjAnswer());
                answerObject.put("needCorrect", info.getNeedCorrect());
                answerObject.put("questionType", info.getQuestionType());
                answerObject.put("questionNum", info.getQuestionNum());
                answerObject.put("studentSubjFile", info.getStudentSubjFile());
                answerObject.put("subScore", info.getSubScore());
                answerObject.put("studentObjAnswer", info.getStudentObjAnswer());
                answerObject.put("answerTime", info.getAnswerTime());
                answerObject.put("questionName", info.getQuestionName());
                answerObject.put("userId", info.getUserId());
                answerObject.put("remark", info.getRemark());
                answerObject.put("studentScore", info.getStudentScore());
                answerObject.put("questionId", info.getQuestionId());
                answerObject.put("correctStatus", info.getCorrectStatus());
                answerObject.put("assignmentId", info.getAssignmentId());
                answerObject.put("score", info.getScore());
                answerObject.put("optionsNum", info.getOptionsNum());
                answerArray.put(answerObject);
            }
            object.put("answerList", answerArray);
        }
        // Writes <answer path>/<assignmentId>/json.ini, the file that loadAssignmentFromJson reads
        // and submitAssignment zips. Key names here must match the ones read back there.
        String filePath = AppUtils.getAnswerFilePath(report.getUserId(), report.getAssignmentId(), report.getStuId())
                + File.separator + report.getAssignmentId() + File.separator + "json.ini";
        AppUtils.writeStringToFile(object.toString(), filePath);
    }

    /**
     * 显示进度对话框
     */
    final void showProgressDialog(String message) {
        if (progressDialog == null) {
            initProgressDialog();
        }
        // A dialog that is already showing keeps its old message. The isFinishing check keeps a
        // dialog from being shown for a closing activity.
        if (!progressDialog.isShowing() && !isFinishing()) {
            progressDialog.setMessage(message);
            progressDialog.show();
        }
    }

    /**
     * 下载并解析学生的作答信息
     */
    boolean prepareAssignment(StudentAssignment student) {
        String stuId = student.getStuId();
        String assignId = assignmentId;
        String userId = UserSession.getInstance().getUserId();
        // mode comes from the locally stored report and group, not from student's own status. It
        // decides how parseAnswerList rewrites each answer: 1 clears remark and score, 2 forces
        // needCorrect to "0", and 0 or 3 keep the file's values.
        int mode = 3;        //mode为0批改; 为1订正; 为2点评; 其他值不修改作答数据
        StudentAssignment report = dao.findStudentAssignment(assignId, userId, stuId);
        if (report == null || Integer.parseInt(report.getStatusId()) == 0 || Integer.parseInt(report.getStatusId()) == 1) {
            mode = 0;
        } else if (Integer.parseInt(report.getStatusId()) == 4) { // 待下载
            // At report status 4, a cycleCount of 0 selects mode 1 and any other count selects
            // mode 2.
            if (Integer.parseInt(report.getCycleCount()) == 0) {
                mode = 1; //订正模式
            } else {
                mode = 2; //点评模式
            }
        } else if (Integer.parseInt(report.getStatusId()) == 5) {
            AssignmentInfo ace = dao.findAssignmentInfo(assignId, stuId);
            if (ace == null) {
                if (Integer.parseInt(report.getCycleCount()) == 0) {
                    mode = 1; //订正模式
                } else {
                    mode = 2; //点评模式
                }
            } else if (Integer.parseInt(ace.getStatusId()) == 5
                    || Integer.parseInt(ace.getStatusId()) == 6
                    || Integer.parseInt(ace.getStatusId()) == 7) {        // 待批改、批改中、已批改
                mode = 0;
            } else if (Integer.parseInt(report.getCycleCount()) == 0) {
                mode = 1; //订正模式
            } else {
                mode = 2; //点评模式
            }
        } else if (Integer.parseInt(report.getStatusId()) == 8 || Integer.parseInt(report.getStatusId()) == 9 || Integer.parseInt(report.getStatusId()) == 10) {
            AssignmentInfo ace = dao.findAssignmentInfo(assignId, stuId);
            // Report statuses 8 to 10 keep mode 3, leaving answers as in the file, unless the
            // group is also at 8 to 10.
            if (ace != null && (Integer.parseInt(ace.getStatusId()) == 8
                    || Integer.parseInt(ace.getStatusId()) == 9
                    || Integer.parseInt(ace.getStatusId()) == 10)) {
                mode = 0;
            }
        } else {
            mode = 0;
        }
        String assignmentId = student.getAssignmentId();
        String url = student.getFileUrl();
        String zipFileLocalPath = AppUtils.getAnswerFilePath(student.getUserId(), assignmentId, stuId) +
                File.separator + assignmentId + "_a.zip"; //答案文件名为"xxxxxxxx_a.zip"
        try {
            boolean result = downloadFile(student, url, zipFileLocalPath);
            if (result) { //下载成功
                // Download confirmation is sent only for report status "4".
                if (student.getStatusId().equals("4")) { //待下载
                    String url1 = MyApplication.getServerUrl() + "/cloudmate/mobile/StudentAssignment.action?confirmDownloadStuAsm=";
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("tokenId", UserSession.getInstance().getTokenId());
                    params.put("stuId", student.getStuId());
                    params.put("assignmentId", student.getAssignmentId());
                    try {
                        String info = AppUtils.postFormForBody(url1, params, 10000, 10000);
                        JSONObject jsonObject = new JSONObject(info);
                        // This only checks that errorCode is present and numeric. Its value is not
                        // used.
                        jsonObject.getInt("errorCode");
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        Message message = new Message();
                        message.what = 2;
                        handler.sendMessage(message);
                    }
                }
                //解压文件
                String dirPath = AppUtils.getAnswerFilePath(student.getUserId(), assignmentId, stuId)
                        + File.separator + assignmentId;
                File file = new File(zipFileLocalPath);
                ZipUtils.unzip(file, dirPath); //解压
                File file2 = new File(dirPath);
                // If the archive or the target folder is missing after unzipping, true is returned
                // and nothing is imported.
                if (file.exists() && file2.exists()) {
                    return loadAssignmentFromJson(student, AppUtils.getAnswerFilePath(
                            student.getUserId(), assignmentId, stuId) + File.separator + assignmentId,
                            mode);
                }
                return true;
            } else {
                return false;
            }
        } catch (ZipException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 从 json.ini 读取作业信息和作答列表并保存到数据库
     */
    private boolean loadAssignmentFromJson(StudentAssignment student, String dirPath, int mode) {
        String content = AppUtils.readFileToString(dirPath + File.separator + "json.ini");
        // A missing or empty json.ini counts as a failed import.
        if (content == null || content.equals("")) {
            return false;
        }
        try {
            AssignmentInfo assignmentInfo = new AssignmentInfo();
            JSONObject object = new JSONObject(content);
            if (object.has("beginSendbackTime"))
                assignmentInfo.setBeginSendbackTime(object.getString("beginSendbackTime"));
            if (object.has("beginAnswerTime"))
                assignmentInfo.setBeginAnswerTime(object.getString("beginAnswerTime"));
            if (object.has("textbookId"))
                assignmentInfo.setTextbookId(object.getString("textbookId"));
            if (object.has("endSendbackTime"))
                assignmentInfo.setEndSendbackTime(object.getString("endSendbackTime"));
            if (object.has("fromUserId"))
                assignmentInfo.setFromUserId(object.getString("fromUserId"));
            if (object.has("assignmentName"))
                assignmentInfo.setAssignmentName(object.getString("assignmentName"));
            if (object.has("creatorId"))
                assignmentInfo.setCreatorId(object.getString("creatorId"));
            if (object.has("classId"))
                assignmentInfo.setClassId(object.getString("classId"));
            else
                assignmentInfo.setClassId(student.getClassId());
            if (object.has("chapterId"))
                assignmentInfo.setChapterId(object.getString("chapterId"));
            if (object.has("score"))
                assignmentInfo.setScore(object.getString("score"));
            if (object.has("endAnswerTime"))
                assignmentInfo.setEndAnswerTime(object.getString("endAnswerTime"));
            if (object.has("beginSubmitTime"))
                assignmentInfo.setBeginSubmitTime(object.getString("beginSubmitTime"));
            if (object.has("assignTime"))
                assignmentInfo.setAssignTime(object.getString("assignTime"));
            if (object.has("remindTime"))
                assignmentInfo.setRemindTime(object.getString("remindTime"));
            if (object.has("schemaId"))
                assignmentInfo.setSchemaId(object.getString("schemaId"));
            if (object.has("limitTime"))
                assignmentInfo.setLimitTime(object.getString("limitTime"));
            if (object.has("statusId"))
                assignmentInfo.setStatusId(object.getString("statusId"));
            if (object.has("endSubmitTime"))
                assignmentInfo.setEndSubmitTime(object.getString("endSubmitTime"));
            if (object.has("sectionId"))
                assignmentInfo.setSectionId(object.getString("sectionId"));
            if (object.has("subjectId"))
                assignmentInfo.setSubjectId(object.getString("subjectId"));
            if (object.has("assignmentId")) {
                assignmentInfo.setAssignmentId(object.getString("assignmentId"));
                // An assignmentId of "0" in the file is treated as missing and replaced by the
                // student paper's assignment id.
                if (object.getString("assignmentId").equals("0")) { //如果assignmentId错误, 则从先前获取的
                    assignmentInfo.setAssignmentId(student.getAssignmentId());
                }
            } else {
                assignmentInfo.setAssignmentId(student.getAssignmentId());
            }
            if (object.has("assignmentType"))
                assignmentInfo.setAssignmentType(object.getString("assignmentType"));
            if (object.has("createTime"))
                assignmentInfo.setCreateTime(object.getString("createTime"));
            if (object.has("startTime"))
                assignmentInfo.setStartTime(object.getString("startTime"));
            if (object.has("finishTime"))
                assignmentInfo.setFinishTime(object.getString("finishTime"));
            if (object.has("userId")) {
                assignmentInfo.setUserId(object.getString("userId"));
                // A userId of "0" is treated as missing and replaced by the student paper's
                // stuId.
                if (object.getString("userId").equals("0")) {
                    assignmentInfo.setUserId(student.getStuId());
                }
            } else {
                assignmentInfo.setUserId(student.getStuId());
            }
            String showStatusId = "";
            // Report statuses 4 and 5 are stored as group status 5, so a freshly downloaded paper
            // shows as waiting for correction. This overrides any statusId read from the file
            // above.
            if (student.getStatusId().equals("4") || student.getStatusId().equals("5")) {
                showStatusId = "5"; //当前未批改
            } else {
                showStatusId = student.getStatusId();
            }
            assignmentInfo.setStatusId(showStatusId);
            DataRepository databaseHandler = new DataRepository(this);
            databaseHandler.deleteAssignmentInfo(assignmentInfo.getAssignmentId(), assignmentInfo.getUserId(), assignmentInfo.getClassId());
            databaseHandler.insertAssignmentInfo(assignmentInfo); // 缓存 json.ini 里的作业信息

            // 解析作答列表
            List<QuestionInfo> questionInfos = parseAnswerList(student, content, mode);
            databaseHandler.deleteQuestionInfos(assignmentInfo.getAssignmentId(), assignmentInfo.getUserId());
            databaseHandler.saveQuestionInfos(questionInfos);
            return true; //success
        } catch (JSONException e) {
            e.printStackTrace();
            return false; //parse error
        }
    }

    /**
     * 解析作答列表JSON
     */
    private static List<QuestionInfo> parseAnswerList(StudentAssignment student, String content, int mode) throws JSONException {
        JSONObject jsonObject = new JSONObject(content);
        JSONArray answerList = jsonObject.getJSONArray("answerList");
        List<QuestionInfo> questionInfos = new ArrayList<>();

        for (int i = 0; i < answerList.length(); i++) {
            JSONObject answerJsonObject = answerList.getJSONObject(i);
            QuestionInfo questionInfo = new QuestionInfo();
            if (answerJsonObject.has("description")) {
                questionInfo.setDescription(answerJsonObject.getString("description"));
            }
            if (answerJsonObject.has("objAnswer")){
                questionInfo.setObjAnswer(answerJsonObject.getString("objAnswer"));
            }

            if (answerJsonObject.has("needCorrect")) {
                questionInfo.setNeedCorrect(answerJsonObject.getString("needCorrect"));
                // needRectify takes the value from the file, not from questionInfo. It keeps the
                // server value even in mode 2, where needCorrect is forced to "0" below.
                // getNeedRectifyAnswers and the rectify counts read this field.
                questionInfo.setNeedRectify(answerJsonObject.getString("needCorrect"));
            }
            // In mode 2 every answer is stored as not needing correction.
            if (mode == 2) { //点评模式
                questionInfo.setNeedCorrect("0"); //不需要批改
            }
            if (answerJsonObject.has("questionType")) {
                questionInfo.setQuestionType(answerJsonObject.getString("questionType"));
            }
            if (answerJsonObject.has("questionNum")) {
                questionInfo.setQuestionNum(answerJsonObject.getString("questionNum"));
            }
            if (answerJsonObject.has("studentSubjFile")) {
                questionInfo.setStudentSubjFile(answerJsonObject.getString("studentSubjFile"));
            }
            if (answerJsonObject.has("subScore")) {
                questionInfo.setSubScore(answerJsonObject.getString("subScore"));
            }
            if (answerJsonObject.has("studentObjAnswer")) {
                String studentObjAnswer = answerJsonObject.getString("studentObjAnswer");
                questionInfo.setStudentObjAnswer(studentObjAnswer);
            }
            if (answerJsonObject.has("answerTime")) {
                questionInfo.setAnswerTime(answerJsonObject.getString("answerTime"));
            }
            if (answerJsonObject.has("questionName")) {
                questionInfo.setQuestionName(answerJsonObject.getString("questionName"));
            }
            if (answerJsonObject.has("userId")) {
                questionInfo.setUserId(answerJsonObject.getString("userId"));
                // A userId of "0" on an answer falls back to the student paper's stuId.
                if (answerJsonObject.getString("userId").equals("0")) {
                    questionInfo.setUserId(student.getStuId());
                }
            } else {
                questionInfo.setUserId(student.getStuId());
            }
            if (answerJsonObject.has("remark")) {
                String remark = answerJsonObject.getString("remark");
                questionInfo.setRemark(remark);
            }
            // In mode 1 the stored answer carries no earlier remark.
            if (mode == 1) { //订正模式需更改值
                questionInfo.setRemark("");
            }
            if (answerJsonObject.has("studentScore")) {
                questionInfo.setStudentScore(answerJsonObject.getString("studentScore"));
            }
            // In mode 1 the stored answer carries no earlier score either.
            if (mode == 1) { //订正模式需更改值
                questionInfo.setStudentScore("");
            }

            if (answerJsonObject.has("questionId")) {
                questionInfo.setQuestionId(answerJsonObject.getString("questionId"));
            }
            if (answerJsonObject.has("correctStatus")) {
                questionInfo.setCorrectStatus(answerJsonObject.getString("correctStatus"));
            }
            if (answerJsonObject.has("assignmentId")) {
                questionInfo.setAssignmentId(answerJsonObject.getString("assignmentId"));
                // An assignmentId of "0" on an answer falls back to student's assignment.
                if (answerJsonObject.getString("assignmentId").equals("0")) { //如果assignmentId错误, 则从先前获取的
                    questionInfo.setAssignmentId(student.getAssignmentId());
                }
            } else {
                questionInfo.setAssignmentId(student.getAssignmentId());
            }
            if (answerJsonObject.has("score")) {
                questionInfo.setScore(answerJsonObject.getString("score"));
            }
            if (answerJsonObject.has("optionsNum")) {
                questionInfo.setOptionsNum(answerJsonObject.getString("optionsNum"));
            }
            questionInfos.add(questionInfo);
        }
        return questionInfos;
    }

    /**
     * 下载文件
     */
    private boolean downloadFile(StudentAssignment student, String httpUrl, String fileName) {
        boolean isFinish = true;
        URL url = null;
        HttpURLConnection httpConn = null;
        // Returns false at once when external storage is not mounted.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Log.d(TAG, "sdcard is not ready");
            return false;
        } else {
            File file = new File(fileName);
            File file2 = file.getParentFile();
            // Creates missing parent folders. The result of mkdirs is not checked.
            if (!file2.exists()) {
                file2.mkdirs();
            }
            FileOutputStream fos = null;
            InputStream is = null;
            try {
                url = new URL(httpUrl);
                httpConn = (HttpURLConnection) url.openConnection();
                httpConn.setReadTimeout(30 * 1000);
                httpConn.setConnectTimeout(30 * 1000);
                httpConn.setDoInput(true);
                httpConn.setDoOutput(true);
                httpConn.setUseCaches(false);
                // A POST with no request body.
                httpConn.setRequestMethod("POST"); //开始下载
                httpConn.connect();   // 连接
                int fileLength = httpConn.getContentLength();
                Log.d(TAG, "fileLength:" + fileLength);
                is = httpConn.getInputStream(); //获取数据流
                fos = new FileOutputStream(file); //文件输出流
                int read = 0;
                int total = 0;
                byte[] buffer = new byte[1024 * 4];
                while ((read = is.read(buffer, 0, buffer.length)) != -1) {
                    fos.write(buffer, 0, read);
                    total += read;
                    // For example, 2048 of 8192 bytes gives 25. One message 5 carrying the
                    // progress and student name is posted per buffer read, up to 4 KB each.
                    int currProgress = fileLength > 0 ? (int) (100 * (1.0 * total / fileLength)) : 0;//当前进度

                    // getStudentName scans visibleStudents again for every buffer.
                    String studentName = this.getStudentName(student.getStuId());
                    Message msg = new Message();
                    msg.what = 5;
                    Bundle data = new Bundle();
                    data.putInt("mainProgress", currProgress);
                    data.putString("info", studentName);
                    msg.setData(data);
                    handler.sendMessage(msg);
                }
                fos.flush();
                // Success requires only that the file exists after the copy. Its length is not
                // compared with fileLength.
                if (file.exists()) { //下载成功
                    if (httpConn != null) {
                        httpConn.disconnect();
                    }
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    return isFinish;
                } else {
                    isFinish = false; //下载失败 未生成文件
                }
            } catch (Exception e) {
                e.printStackTrace();
                isFinish = false;
            } finally {
                if (httpConn != null) {
                    httpConn.disconnect();
                }
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return isFinish;
        }
    }

    /**
     * 客观题自动批改
     */
    final void autoCorrectObjectiveAnswers() {
        // Runs only in correct mode.
        if (!watchMode.equals("0")) {
            return;
        }
        // Messages 20 and 21 bracket the whole pass, and message 1 follows it.
        handler.sendEmptyMessage(20);
        List<StudentInfo> correctStudents = new ArrayList<>();
        for (StudentInfo info : visibleStudents) {
            if (isDownloadable(info.getStudentId())) {
                correctStudents.add(info);
            }
        }
        for (StudentInfo info : correctStudents) {
            List<QuestionInfo> answers = dao.listQuestionInfos(assignmentId, info.getStudentId());
            for (QuestionInfo answer : answers) {
                double studentScore;
                // Types "1" and "2" need an exact string match for the full score, or get 0. Type
                // "3" scores by position. Other types are skipped and keep their corrected flag.
                if (answer.getQuestionType().equals("1") || answer.getQuestionType().equals("2")) {
                    // 单选、多选: 答案完全一致得满分
                    String scoreStr = answer.getScore();
                    double fullScore = scoreStr.equals("") ? 0.0 : Double.parseDouble(scoreStr);
                    studentScore = answer.getObjAnswer().equals(answer.getStudentObjAnswer()) ? fullScore : 0.0;
                } else if (answer.getQuestionType().equals("3")) {
                    // 按答对的位数给分
                    studentScore = calcPartialScore(answer.getObjAnswer(), answer.getStudentObjAnswer(), answer.getScore());
                } else {
                    continue;
                }
                // This overwrites any score already entered for types 1 to 3.
                answer.setStudentScore(String.valueOf(studentScore));
                autoJudge(answer);
                answer.setCorrected("1");
            }
            // deleteQuestionInfos runs before saveQuestionInfos, the same order used in loadAssignmentFromJson.
            dao.deleteQuestionInfos(assignmentId, info.getStudentId());
            dao.saveQuestionInfos(answers);
            // Any skipped answer still at corrected "0" keeps the group out of status 7.
            boolean allCorrected = true;
            for (QuestionInfo answer : answers) {
                if (answer.getCorrected().equals("0")) {
                    allCorrected = false;
                    break;
                }
            }
            if (allCorrected) {
                AssignmentInfo group = dao.findAssignmentInfo(assignmentId, info.getStudentId());
                group.setStatusId("7");
                dao.updateAssignmentInfo(group.toContentValues(), group.getAssignmentId(), group.getUserId());
            }
        }
        handler.sendEmptyMessage(21);
        Message message = new Message();
        message.what = 1;
        handler.sendMessage(message);
    }

    /**
     * 从服务器获取学生作业列表
     */
    final void loadStudentAssignments() {
        String url = MyApplication.getServerUrl() + "/cloudmate/mobile/StudentAssignment.action?getStuAsmList=";
        Map<String, String> params = new HashMap<>();
        params.put("tokenId", UserSession.getInstance().getTokenId());
        params.put("assignmentId", assignmentId);
        Log.d(TAG, "assignmentId:" + assignmentId);
        try {
            // Connect and read timeouts are 10000 ms each.
            String result = AppUtils.postFormForBody(url, params, 10000, 10000);
            Log.d(TAG, "get asm list responseMsg:" + result);
            int errorCode = new JSONObject(result).getInt("errorCode");
            if (errorCode == 0) {
                // Students are parsed before reports. parseStuAssignments ends by posting message
                // 1, and by then the student list and its saved copy are already updated.
                parseStudents(result);
                parseStuAssignments(result);
                return;
            }
            // errorCode 10005 posts message 14. Other codes and any exception post message 2.
            if (errorCode == 10005) {
                Message message = new Message();
                message.what = 14;
                handler.sendMessage(message);
                return;
            }
            Message message = new Message();
            message.what = 2;
            handler.sendMessage(message);
        } catch (Exception e) {
            e.printStackTrace();
            Message message = new Message();
            message.what = 2;
            handler.sendMessage(message);
        }
    }

    /**
     * 打包并提交学生作业
     */
    final boolean submitAssignment(StudentAssignment report) throws IOException, JSONException {
        String dirPath = AppUtils.getAnswerFilePath(report.getUserId(), report.getAssignmentId(), report.getStuId())
                + File.separator + report.getAssignmentId();
        String zipPath = AppUtils.getAnswerFilePath(report.getUserId(), report.getAssignmentId(), report.getStuId())
                + File.separator + report.getAssignmentId() + "_a.zip";
        // This zips the folder that holds json.ini. Changes made after the last
        // saveAssignmentToJson call are not in the upload.
        ZipUtils.zip(dirPath, zipPath);
        File zipFile = new File(zipPath);
        String url = MyApplication.getServerUrl() + "/cloudmate/mobile/StudentAssignment.action?submitStuAsm=";
        Map<String, String> params = new HashMap<>();
        params.put("tokenId", UserSession.getInstance().getTokenId());
        params.put("assignmentId", report.getAssignmentId());
        params.put("stuId", report.getStuId());
        params.put("useUploadFile", "1");
        String result = AppUtils.uploadFileForBody(url, params, zipFile);
        Log.d(TAG, report.getAssignmentId());
        Log.d(TAG, report.getStuId());
        Log.d(TAG, "submit response:" + result);
        // A null response counts as failure and leaves the local status unchanged.
        if (result == null) {
            Log.d(TAG, "responseMsg is null");
        } else if (new JSONObject(result).getInt("errorCode") == 0) {
            // On errorCode 0 the local group moves to status 8. Any other code returns false.
            AssignmentInfo group = dao.findAssignmentInfo(report.getAssignmentId(), report.getStuId());
            group.setStatusId("8");
            dao.updateAssignmentInfo(group.toContentValues(), group.getAssignmentId(), group.getUserId());
            return true;
        }
        return false;
    }

    public void doBtnAction(View v) {
        switch (v.getId()) {
            case R.id.btn_ach_autocorrect: //自动批改
                // Repeats within two seconds are ignored. LoadRecordsRunnable runs on a new
                // thread.
                if (AppUtils.isRepeatedClick2s()) return;
                new Thread(new LoadRecordsRunnable(this)).start();
                break;
            case R.id.btn_ach_refresh: //刷新
                refreshIfOnline();
                break;
            case R.id.btn_ach_newcome: //下载
                if (UserSession.getInstance().isOfflineMode()) { //如果是离线模式
                    Toast.makeText(this, getString(R.string.offline_download), Toast.LENGTH_SHORT).show();
                    return;
                }
                // downloadCount is the value from the last updateDownloadCount. The list itself is
                // rebuilt just below.
                if (downloadCount <= 0) {
                    return;
                }
                List<StudentAssignment> assignments = new ArrayList<StudentAssignment>(); //获得可下载的作业
                assignments = getNewComeAssignments();
                downloadAdapter.setData(assignments, visibleStudents);
                downloadList.clear();
                downloadList.addAll(downloadAdapter.getItems());
                // Everything starts selected, so the toggle button offers no_choose_all.
                downloadAdapter.selectAll();
                if (chooseAllDownloadButton != null) {
                    chooseAllDownloadButton.setText(getResources().getText(R.string.no_choose_all));
                }
                downloadDialog.show();
                break;
            case R.id.btn_ach_unload: //上传
                if (UserSession.getInstance().isOfflineMode()) { //如果是离线模式
                    Toast.makeText(this, getString(R.string.offline_can_not_upload), Toast.LENGTH_SHORT).show();
                    return;
                }
                // uploadCount is the value from the last updateUploadCount.
                if (uploadCount <= 0) {
                    return;
                }
                List<StudentAssignment> waitingUploads = new ArrayList<StudentAssignment>(); //获得待上传的作业
                waitingUploads = getWaitingUploads();
                uploadAdapter.setData(waitingUploads, visibleStudents);
                uploadList.clear();
                uploadList.addAll(uploadAdapter.getStudents());
                // Everything starts checked, matching the no_choose_all label below.
                uploadAdapter.checkAll();
                if (uploadChooseAllButton != null) {
                    uploadChooseAllButton.setText(getResources().getText(R.string.no_choose_all));
                }
                uploadDialog.show();
                break;
            case R.id.btn_ach_see_tj: //查看统计信息
                if (AppUtils.isRepeatedClick1s()) return;
                String asmId = assignmentId;
                String teaId = session.getUserId();
                String tokenId = session.getTokenId();
                String lang = "zh";
                if (Locale.ENGLISH.getLanguage().equals(getResources().getConfiguration().locale.getLanguage())) {
                    lang = "en";
                }
                // Ids, language and token are passed in the query string of the statistics page.
                String url = MyApplication.getServerUrl() + "/cloudmate/teacherassignmentstatisticsaction?assignmentStatistics&asmId="
                        + asmId + "&teaId=" + teaId + "&lang=" + lang + "&tokenId=" + tokenId;
                Intent intent = new Intent();
                intent.setClass(this, WebViewActivity.class);
                intent.putExtra("url", url);
                startActivity(intent);
                break;
            case R.id.rb_ach_change_stu_ques:
                // Rectify mode always shows the student list, so the label is reset and nothing
                // switches.
                if (watchMode.equals("1")) { //点评模式不用切换
                    switchListButton.setText(getResources().getText(R.string.change_to_ques_list));
                    return;
                }
                if (listMode == 0) { //显示题目列表
                    listMode = 1;
                    pullToRefreshGrid.setVisibility(View.GONE);
                    questionGrid.setVisibility(View.VISIBLE);
                    switchListButton.setText(getResources().getText(R.string.change_to_stu_list));
                } else {
                    listMode = 0;
                    pullToRefreshGrid.setVisibility(View.VISIBLE);
                    questionGrid.setVisibility(View.GONE);
                    switchListButton.setText(getResources().getText(R.string.change_to_ques_list));
                }
                break;
            case R.id.ll_ach_back:
                this.onBackPressed();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose);
        // The adapters below receive this String at construction. Later reassignments of the field
        // are not seen through the reference they hold.
        watchMode = "0"; // 默认是批改模式
        session = UserSession.getInstance();
        dao = new DataRepository(this);
        assignmentId = getIntent().getStringExtra("assignmentId");
        // Must find the assignment, because showAssignmentInfo reads its name at the end of
        // onCreate.
        assignment = dao.findAssignmentDetail(assignmentId, session.getUserId());
        students = new ArrayList<StudentInfo>();
        visibleStudents = new ArrayList<StudentInfo>();
        cachedAnswers = new ArrayList<QuestionInfo>();
        questions = dao.listQuestions(assignmentId, session.getUserId());
        originalQuestions = new ArrayList<>();
        // A new list over the same Question objects, so limits and notes set later show here too.
        originalQuestions.addAll(questions);

        selectedStuId = "0";
        selectedQuesId = "0";
        pendingAutoCorrect = 0;
        pendingSubmit = 0;

        listMode = 0; //默认显示学生列表
        selectedStuIndex = -1;
        selectedQuesIndex = -1;
        stuAssignments = new ArrayList<>();
        downloadList = new ArrayList<>();
        uploadList = new ArrayList<>();
        isRefreshing = false;
        submittingInfo = getResources().getString(R.string.submitting_info);
        autoCorrectingInfo = getResources().getString(R.string.autocorrectting_info);
        downloadingInfo = getResources().getString(R.string.downloadling_info);
        autoCorrecting = false;
        submitting = false;
        switchListButton = (Button) findViewById(R.id.rb_ach_change_stu_ques);
        watchModeGroup = (RadioGroup) this.findViewById(R.id.rg_ach_watch_mode);
        correctRadio = (RadioButton) this.findViewById(R.id.rb_ach_correct);
        rectifyRadio = (RadioButton) this.findViewById(R.id.rb_ach_rectify);
        checkRadio = (RadioButton) this.findViewById(R.id.rb_ach_check);
        downloadButton = (Button) this.findViewById(R.id.btn_ach_newcome);
        uploadButton = (Button) this.findViewById(R.id.btn_ach_unload);
        progressInfoView = (TextView) this.findViewById(R.id.tv_ach_progressInfo);
        assignInfoView = (TextView) this.findViewById(R.id.tv_ach_asm_info1);
        autoCorrectButton = (Button) this.findViewById(R.id.btn_ach_autocorrect);
        seeStatButton = (Button) this.findViewById(R.id.btn_ach_see_tj);
        // 切换模式
        watchModeGroup.setOnCheckedChangeListener(new CheckModeListener(this));
        // 下拉刷新监听
        pullToRefreshGrid = (PullToRefreshGridView) this.findViewById(R.id.ach_pull_to_refresh_listview);
        pullToRefreshGrid.a(new PullRefreshListener(this));
        studentGridView = (GridView) pullToRefreshGrid.c();
        // Seven students per row.
        studentGridView.setNumColumns(7);   // 每行显示7个学生
        // 学生列表适配器
        studentGridAdapter = new StudentChoiceAdapter(this, visibleStudents, assignment, watchMode);
        studentGridView.setAdapter(studentGridAdapter);
        studentGridView.setOnItemClickListener(new PaperItemClickListener(this));

        // 题目列表
        questionGrid = (GridView) this.findViewById(R.id.gw_ach_ques_list);
        questionGridAdapter = new QuestionChoiceAdapter(this, questions, visibleStudents, assignment, watchMode);
        questionGrid.setAdapter(questionGridAdapter);
        questionGrid.setOnItemClickListener(new ClassItemClickListener(this));

        // 进度条
        initProgressDialog();

        // 下载对话框（选择下载内容）
        LayoutInflater inflater = LayoutInflater.from(ChooseActivity.this); //inflater
        View dialog = inflater.inflate(R.layout.view_dialog_download_choice, null);
        ListView listView = (ListView) dialog.findViewById(R.id.lv_vddc_class);
        Button okButton = (Button) dialog.findViewById(R.id.btn_vddc_ok); //确定按钮
        Button cancelButton = (Button) dialog.findViewById(R.id.btn_vddc_cancel);
        chooseAllDownloadButton = (Button) dialog.findViewById(R.id.btn_vddc_choose_all);
        List<StudentAssignment> assignments = new ArrayList<StudentAssignment>();
        // Both dialog adapters share visibleStudents by reference with the grids.
        downloadAdapter = new StudentChoiceAdapter2(this, assignments, this.visibleStudents);
        listView.setAdapter(downloadAdapter);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE); //多选
        listView.setOnItemClickListener(new StudentCheckListener(this));
        okButton.setOnClickListener(new DownloadClickListener(this));
        cancelButton.setOnClickListener(new CancelClickListener(this));
        chooseAllDownloadButton.setOnClickListener(new DownloadSelectAllListener(this));
        downloadDialog = new Dialog(ChooseActivity.this, R.style.dialog);
        downloadDialog.setContentView(dialog);
        WindowManager.LayoutParams lp = downloadDialog.getWindow().getAttributes();
        lp.width = AppUtils.dipToPx(ChooseActivity.this, 400.0F);                //宽高可设置具体大小
        lp.height = (int) getResources().getDimension(R.dimen.home_dialog_height);

        // 上传对话框（选择上传内容）
        LayoutInflater inflater1 = LayoutInflater.from(ChooseActivity.this); //inflater
        View dialog2 = inflater1.inflate(R.layout.view_dialog_upload_choice, null);
        ListView listView2 = (ListView) dialog2.findViewById(R.id.lv_vduc_class);
        Button okButton2 = (Button) dialog2.findViewById(R.id.btn_vduc_ok); //确定按钮
        Button cancelButton2 = (Button) dialog2.findViewById(R.id.btn_vduc_cancel);
        uploadChooseAllButton = (Button) dialog2.findViewById(R.id.btn_vduc_choose_all); //上传对话框的全选按钮
        List<StudentAssignment> assignments2 = new ArrayList<StudentAssignment>();
        uploadAdapter = new StudentCheckAdapter(this, assignments2, this.visibleStudents);
        listView2.setAdapter(uploadAdapter);
        listView2.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE); //多选
        listView2.setOnItemClickListener(new DownloadCheckListener(this));
        okButton2.setOnClickListener(new SubmitClickListener(this));
        cancelButton2.setOnClickListener(new DismissClickListener(this));
        uploadChooseAllButton.setOnClickListener(new SelectAllClickListener(this));
        uploadDialog = new Dialog(ChooseActivity.this, R.style.dialog);
        uploadDialog.setContentView(dialog2);
        WindowManager.LayoutParams lp1 = uploadDialog.getWindow().getAttributes();
        lp1.width = AppUtils.dipToPx(ChooseActivity.this, 400.0F);                //宽高可设置具体大小
        lp1.height = (int) getResources().getDimension(R.dimen.home_dialog_height);
        // 显示作业信息
        showAssignmentInfo();
        // 设置 watchMode 前景色
        updateWatchModeColors();
    }

    @Override
    protected void onDestroy() {
        // Dismissed before super.onDestroy so the dialog window does not outlive the activity.
        dismissProgressDialog();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        event.getKeyCode();
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppUtils.syncLanguage(ChooseActivity.this);
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Read again on every resume, defaulting to true when unset. autoJudge checks it.
        autoJudgeRectify = sharedPreferences.getBoolean("is_auto_judge_rectify", true);
        // Data is reloaded on every resume, after the auto-judge preference is read.
        refreshData();
    }
}
