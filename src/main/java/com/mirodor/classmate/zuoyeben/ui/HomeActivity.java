/*
 * Shows a student's homework list and narrows it by class, study mode, subject, textbook, chapter,
 * section, status and a date window. onCreate fills the filter lists from the session, builds the
 * dialogs and drop-down popups, then starts a background fetch of student data and a delayed
 * start-up task. The single assignments list is used as the lock by every loader: the server and
 * store loaders clear and refill it, filterAssignments then narrows it in place, and code 10 goes
 * to the handler when it is ready. Online refreshes run on a new thread and fall back to stored
 * entries on failure, while offline refreshes read the local store on the calling thread.
 */
package com.mirodor.classmate.zuoyeben.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CalendarView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mirodor.classmate.zuoyeben.R;
import com.mirodor.classmate.zuoyeben.TokenInvalidException;
import com.mirodor.classmate.zuoyeben.UserSession;
import com.mirodor.classmate.zuoyeben.common.AppPaths;
import com.mirodor.classmate.zuoyeben.common.AppUtils;
import com.mirodor.classmate.zuoyeben.common.Item;
import com.mirodor.classmate.zuoyeben.common.MyApplication;
import com.mirodor.classmate.zuoyeben.database.DataRepository;
import com.mirodor.classmate.zuoyeben.model.Chapter;
import com.mirodor.classmate.zuoyeben.model.ClassInfo;
import com.mirodor.classmate.zuoyeben.model.Homework;
import com.mirodor.classmate.zuoyeben.model.SectionInfo;
import com.mirodor.classmate.zuoyeben.model.StringPair;
import com.mirodor.classmate.zuoyeben.model.SubjectInfo;
import com.mirodor.classmate.zuoyeben.model.Teacher;
import com.mirodor.classmate.zuoyeben.model.TextbookInfo;
import com.mirodor.classmate.zuoyeben.ui.adapter.AssignmentAdapter;
import com.mirodor.classmate.zuoyeben.ui.adapter.ChapterAdapter;
import com.mirodor.classmate.zuoyeben.ui.adapter.ClassChoiceAdapter;
import com.mirodor.classmate.zuoyeben.ui.adapter.ClassChoiceAdapter2;
import com.mirodor.classmate.zuoyeben.ui.adapter.SchemaFilterAdapter;
import com.mirodor.classmate.zuoyeben.ui.adapter.SectionAdapter;
import com.mirodor.classmate.zuoyeben.ui.adapter.SubjectFilterAdapter;
import com.mirodor.classmate.zuoyeben.ui.login.LoginActivity;
import com.mirodor.classmate.zuoyeben.ui.settings.SettingsPrefActivity;
import com.mirodor.classmate.zuoyeben.ui.widget.CustomDialogBuilder;
import com.mirodor.classmate.zuoyeben.ui.widget.MyListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 作业本主页面，显示并筛选作业列表
 */

public class HomeActivity extends Activity
{
    // 日志标签
    static final String TAG = "ASM-" + HomeActivity.class.getSimpleName();

    // 用户会话
    UserSession session;

    // 数据持久化类
    DataRepository store;

    // 用户本地的作业信息
    List<Homework> assignments; // 作业列表
    /**
     * onResume calls refreshAssignments only while this is false.
     */
    boolean loaded;

    AssignmentAdapter assignmentAdapter;

    /**
     * Set to 3 in onCreate and counted as 30-day months, so the window is 3 × 30 × 86,400,000 =
     * 7,776,000,000 ms long before endTime.
     */
    int monthRange; // 列出近几个月作业的时间范围
    /**
     * Taken from the calendar's date value when the popup is built; endTime is set one day
     * (86,400,000 ms) after it, so the chosen day itself falls inside the window.
     */
    long selectedDate; // 选择的日期的起始时间
    /**
     * Both bounds are epoch milliseconds and inclusive: stored assign times are kept when >=
     * startTime and <= endTime, and both bounds are sent to the server as decimal strings.
     */
    long startTime; // 搜索的范围的起始时间
    long endTime; // 搜索的范围的结束时间
    /**
     * onResume recomputes it from the selected class, and filterAssignments drops
     * independent-study entries (class id -10001) only when it is "2".
     */
    String studyMode; // 学习类型(0:全部,1:独立学习,2:学校作业)
    List<StringPair> studyModes;
    /**
     * "0" is the all-classes placeholder and "-10001" marks independent study; this id is sent to
     * the server and passed to the store queries.
     */
    String classId;
    /**
     * "0" means all subjects; fillSchemaList resets the textbook, chapter and section filters only
     * when it is "0".
     */
    String subjectId;
    /**
     * "-1" means all textbooks; fillChapterList tests this id, but its chapter match uses
     * selectedTextbook's ids, so the two must describe the same textbook.
     */
    String textbookId;
    /**
     * "-1" means all chapters; fillSectionList keeps only sections whose chapter id equals this
     * value.
     */
    String chapterId;
    /**
     * Starts as "0"; the server loader sends it as the statusType form field and also tests it
     * when deciding which entries to keep or merge.
     */
    String statusType;
    /**
     * Background work reports here by message code: 1 with a server message under the bundle key
     * "info", 2 after the stored-entry fallback, 9 after a class switch, 10 when the list is
     * ready, 11 after student data is saved, 13 for an invalid token.
     */
    Handler handler = new HomeMessageHandler(this); // 消息处理器

    /**
     * Built once in onCreate at 450 dp wide with wrapped height; its name and time views and its
     * open and download rows are held in the fields below.
     */
    Dialog infoDialog; // 作业信息的查看对话框

    // 主页面控件（标签、列表等）
    Button classButton;
    Button studyModeButton;
    TextView userNameView;
    MyListView assignmentList;

    // 筛选列表
    PopupWindow subjectPopup;
    PopupWindow schemaPopup; // 教类
    PopupWindow chapterPopup;
    PopupWindow sectionPopup;
    PopupWindow statusPopup; // 作业状态
    PopupWindow calendarPopup; // 选择日期

    // 筛选器标签
    TextView schemaLabel, chapterLabel, sectionLabel;

    // 筛选用的学科信息
    List<SubjectInfo> subjects;
    /**
     * The fill methods clear and refill these same list objects instead of assigning new ones, so
     * each filter adapter keeps the list it was built with.
     */
    SubjectFilterAdapter subjectAdapter;

    // 筛选用的教类信息
    List<TextbookInfo> schemas;
    SchemaFilterAdapter schemaAdapter;
    // 筛选用的章节信息
    List<Chapter> chapters;
    ChapterAdapter chapterAdapter;
    // 筛选用的小节信息
    List<SectionInfo> sections;
    SectionAdapter sectionAdapter;

    // 筛选用的班级信息
    List<ClassInfo> classes;
    /**
     * switchClass dismisses it whether or not the class actually changed.
     */
    Dialog classDialog;
    /**
     * Built over classes, whose first entry is always the all-classes placeholder that
     * fillClassList inserts.
     */
    ClassChoiceAdapter2 classAdapter;
    /**
     * When the session holds no class, onCreate and onResume build a placeholder with id "0" and
     * role "0"; switchClass replaces it with the chosen class.
     */
    ClassInfo selectedClass;

    // 筛选用的学习类型
    Dialog studyModeDialog;

    /**
     * Rows of the assignment info dialog; onCreate gives the open row a TagActionClickListener and
     * the download row a TagPlayClickListener.
     */
    View openView, downloadView;
    // 任务信息对话框的数据
    TextView limitTimeView, startTimeView, finishTimeView;
    TextView nameView;

    /**
     * 在班级列表中查找独立学习的班级（班级ID为-10001）
     */
    static ClassInfo findIndependentClass(HomeActivity activity)
    {
        // Linear scan that also passes the all-classes placeholder; logs each id at error level
        // and returns the first entry with id -10001, or null when none matches.
        for (ClassInfo item : activity.classes)
        {
            Log.e(TAG, "class:" + item.getClassId());
            if (item.getClassId().equals("-10001"))
            {
                return item;
            }
        }
        return null;
    }

    /**
     * 从服务器获取作业列表，请求失败时改用本地保存的作业信息
     */
    static void loadAssignmentsFromServer(HomeActivity activity)
    {
        // All loaders lock on this list object itself, and the message handler copies it into the
        // adapter's own list under the same lock, so the list must only be cleared and refilled,
        // never replaced.
        {
            // Filters are copied to locals before the request, so the form reflects the values at
            // call time; the status checks after the response still read the activity's fields.
            String subjectId = activity.subjectId;
            String statusType = activity.statusType;
            String classId = activity.classId;
            String startTime = "" + activity.startTime;
            String endTime = "" + activity.endTime;
            String response;
            try
            {
                String tokenId = activity.session.getTokenId();
                String url = MyApplication.getServerUrl() + "/cloudmate/mobile/StudentAssignment.action?getAssignList=";
                Map<String, String> params = new HashMap<String, String>();
                params.put("tokenId", tokenId);
                params.put("classId", classId);
                params.put("subjectId", subjectId);
                params.put("startTime", startTime);
                params.put("endTime", endTime);
                params.put("statusType", statusType);
                response = AppUtils.postForm(url, params, -1, -1);
            }
            catch (TokenInvalidException e)
            {
                // An invalid token leaves the list untouched and only sends code 13.
                Log.e(TAG, "token invalid");
                activity.handler.sendEmptyMessage(13);
                return;
            }
            catch (Exception e)
            {
                // Any other failure of the request, such as a network error, falls back to the
                // stored entries.
                e.printStackTrace();
                Log.i(TAG, "responseMsg is null");
                showStoredAssignments(activity);
                return;
            }
            Log.i(TAG, response);
            // The lock is taken only after the network call returns, so a slow request does not
            // block the store loader or filterAssignments.
            synchronized (activity.assignments)
            {
            try
            {
                JSONObject object = new JSONObject(response);
                int resultCode = object.getInt("resultCode");
                // Only result codes 1 and 0 are handled; any other code leaves the list as it was
                // and sends no message.
                if (resultCode == 1)
                {
                    JSONArray jsonArray = new JSONObject(response).getJSONArray("assignList");
                    // The list is cleared before parsing; if a later element lacks a required key,
                    // getString throws and the catch below replaces the partial list with the
                    // stored entries.
                    activity.assignments.clear();
                    for (int i = 0; i < jsonArray.length(); i++)
                    {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        Homework homework = new Homework();
                        homework.setAssignmentId(jsonObject.getString("assignmentId"));
                        homework.setClassId(jsonObject.getString("classId"));
                        // The user id comes from the session, not from the response.
                        homework.setUserId(activity.session.getUserId());
                        homework.setAssignmentName(jsonObject.getString("assignmentName"));
                        homework.setAssignmentType(jsonObject.getString("assignmentType"));
                        homework.setChapterId(jsonObject.getString("chapterId"));
                        homework.setAssignTime(jsonObject.getString("assignTime"));
                        homework.setFromUserId(jsonObject.getString("fromUserId"));
                        homework.setFinishTime(jsonObject.getString("finishTime"));
                        homework.setLimitTime(jsonObject.getString("limitTime"));
                        homework.setRemindTime(jsonObject.getString("remindTime"));
                        homework.setSchemaId(jsonObject.getString("schemaId"));
                        homework.setSectionId(jsonObject.getString("sectionId"));
                        homework.setStartTime(jsonObject.getString("startTime"));
                        homework.setSubjectId(jsonObject.getString("subjectId"));
                        homework.setCycleCount(jsonObject.getString("cycleCount"));
                        homework.setStatusId(jsonObject.getString("statusId"));
                        homework.setTextId(jsonObject.getString("textId"));
                        Homework stored;
                        // An entry is left out only when the statusType test is false, a stored
                        // copy exists for this assignment, user and class, and that copy's status
                        // is not "1"; every other entry is added.
                        if (activity.statusType != "2"
                                || (stored = activity.store.findAssignment(homework.getAssignmentId(), activity.session.getUserId(), classId)) == null
                                || stored.getStatusId().equals("1"))
                        {
                            activity.assignments.add(homework);
                        }
                    }
                    // Server entries are not checked against the date window here, since the
                    // window was already sent with the request.
                    Collections.sort(activity.assignments);
                    // 状态为3时，再加入本地保存的状态为2和3且在时间范围内的作业
                    if (activity.statusType == "3")
                    {
                        // Java monitors are reentrant, so this inner block on the already-held
                        // lock just continues; stored entries in status 2 and 3 for this user,
                        // class and subject are added only if their assign time lies inside the
                        // window.
                        synchronized (activity.assignments)
                        {
                            List<Homework> processingEntries = activity.store.listAssignmentsByStatus(activity.session.getUserId(), activity.classId, "2", activity.subjectId);
                            List<Homework> finishedEntries = activity.store.listAssignmentsByStatus(activity.session.getUserId(), activity.classId, "3", activity.subjectId);
                            for (Homework item : processingEntries)
                            {
                                // Appending "000" scales the stored assign time by 1000 to match
                                // the millisecond window, e.g. "1500000000" becomes
                                // 1,500,000,000,000; a non-numeric value throws and ends in the
                                // fallback below.
                                long x = Long.parseLong(item.getAssignTime() + "000");
                                if (x >= activity.startTime && x <= activity.endTime)
                                {
                                    activity.assignments.add(item);
                                }
                            }
                            for (Homework item : finishedEntries)
                            {
                                long x = Long.parseLong(item.getAssignTime() + "000");
                                if (x >= activity.startTime && x <= activity.endTime)
                                {
                                    activity.assignments.add(item);
                                }
                            }
                            Collections.sort(activity.assignments);
                        }
                    }
                    // Narrowing runs after the merge, so merged stored entries also pass the
                    // study-mode, textbook, chapter and section filters.
                    activity.filterAssignments();
                    Collections.sort(activity.assignments);
                    Log.v("--00--", "" + activity.assignments.size());
                    Message message = new Message();
                    message.what = 10;
                    activity.handler.sendMessage(message);
                }
                else if (resultCode == 0)
                {
                    // The server's msg text goes to the handler with code 1, and the list keeps
                    // its previous contents.
                    String msg = object.getString("msg");
                    Message message = new Message();
                    message.what = 1;
                    Bundle bundle = new Bundle();
                    bundle.putString("info", msg);
                    message.setData(bundle);
                    activity.handler.sendMessage(message);
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
                showStoredAssignments(activity);
            }
            }
        }
    }

    /**
     * Any request or parse failure other than an invalid token falls back to every locally stored
     * entry for the user, without the time range. The entries still pass through
     * filterAssignments, and message 2 reports the fallback.
     */
    private static void showStoredAssignments(HomeActivity activity)
    {
        synchronized (activity.assignments)
        {
            activity.assignments.clear();
            // listAssignments takes only the user id, so class, subject and status play no part
            // here; the in-memory filters applied next are the only narrowing.
            activity.assignments.addAll(activity.store.listAssignments(activity.session.getUserId()));
            activity.filterAssignments();
        }
        activity.handler.sendEmptyMessage(2);
    }

    /**
     * 切换选中的班级，并保存选中状态
     */
    static void switchClass(HomeActivity activity, ClassInfo classInfo, boolean force)
    {
        // force re-applies the current class; without it, picking the class already selected only
        // closes the dialog. classInfo must be non-null, as its id is read here.
        if (force || !classInfo.getClassId().equals(activity.classId))
        {
            // The current study mode is written to the session before the class changes.
            activity.session.setStudyModeId(activity.studyMode);
            ClassInfo previous = activity.session.getSelectedClass();
            // The all-classes placeholder (id "0") is never written to the store; any other
            // previous class loses its default flag and its row is updated.
            if (previous != null && !"0".equals(previous.getClassId()))
            {
                previous.setDefault(false);
                activity.store.updateClassInfo(previous.toContentValues(), previous.getUserId(), previous.getClassId());
            }
            activity.session.setSelectedClass(classInfo);
            if (classInfo != null && !"0".equals(classInfo.getClassId()))
            {
                // The new class is flagged as default and its row updated by user and class id.
                classInfo.setDefault(true);
                activity.store.updateClassInfo(classInfo.toContentValues(), classInfo.getUserId(), classInfo.getClassId());
            }
            activity.selectedClass = classInfo;
            activity.classId = classInfo.getClassId();
            Message message = new Message();
            message.what = 9;
            activity.handler.sendMessage(message);
            // Runs after code 9 is queued; online it starts a new thread, offline it reloads from
            // the store on this thread.
            activity.refreshAssignments();
        }
        activity.classDialog.dismiss();
    }

    /**
     * 解析学生的班级、教师、学科、教类、章节和小节信息，并保存到会话和本地
     */
    static void saveStudentInfo(HomeActivity activity, JSONObject object) throws JSONException
    {
        // Session lists are cleared and refilled in place before any store write, so a
        // JSONException, or a NumberFormatException from a non-numeric id, stops the method with
        // the session partly refilled and the store unchanged.
        activity.session.getClasses().clear();
        activity.session.getTeachers().clear();
        JSONArray classArray = object.getJSONArray("classList");
        for (int i = 0; i < classArray.length(); i++)
        {
            JSONObject jsonObject = classArray.getJSONObject(i);
            ClassInfo classInfo = new ClassInfo();
            classInfo.setUserId(activity.session.getUserId());
            if (jsonObject.has("schoolId"))
            {
                classInfo.setSchoolId(jsonObject.getString("schoolId"));
            }
            if (jsonObject.has("schoolName"))
            {
                classInfo.setSchoolName(jsonObject.getString("schoolName"));
            }
            classInfo.setClassId(jsonObject.getString("classId"));
            classInfo.setClassName(jsonObject.getString("className"));
            classInfo.setEntranceYear(jsonObject.getString("entranceYear"));
            Log.e(TAG, "class:" + classInfo.getClassName());
            List<Teacher> teachers = new ArrayList<Teacher>();
            JSONArray teacherArray = jsonObject.getJSONArray("teacherList");
            for (int j = 0; j < teacherArray.length(); j++)
            {
                JSONObject teacherObject = teacherArray.getJSONObject(j);
                Teacher teacher = new Teacher();
                // Teacher, class and user ids are parsed to int here, while the other models keep
                // string ids.
                teacher.setTeacherId(Integer.parseInt(teacherObject.getString("teacherId")));
                teacher.setTeacherName(teacherObject.getString("teacherName"));
                teacher.setClassId(Integer.parseInt(jsonObject.getString("classId")));
                teacher.setUserId(Integer.parseInt(activity.session.getUserId()));
                teachers.add(teacher);
            }
            activity.session.getTeachers().addAll(teachers);
            activity.session.getClasses().add(classInfo);
        }
        activity.session.getSubjects().clear();
        JSONArray subjectArray = object.getJSONArray("subjectList");
        for (int i = 0; i < subjectArray.length(); i++)
        {
            JSONObject jsonObject = subjectArray.getJSONObject(i);
            SubjectInfo subject = new SubjectInfo();
            subject.setUserId(activity.session.getUserId());
            subject.setSubjectId(jsonObject.getString("subjectId"));
            subject.setSubjectName(jsonObject.getString("subjectName"));
            activity.session.getSubjects().add(subject);
        }
        activity.session.getTextbooks().clear();
        activity.session.getChapters().clear();
        activity.session.getSections().clear();
        JSONArray textbookArray = object.getJSONArray("textbookList");
        for (int i = 0; i < textbookArray.length(); i++)
        {
            JSONObject jsonObject = textbookArray.getJSONObject(i);
            TextbookInfo textbook = new TextbookInfo();
            textbook.setUserId(activity.session.getUserId());
            textbook.setTextbookId(jsonObject.getString("textbookId"));
            textbook.setTextbookName(jsonObject.getString("textbookName"));
            textbook.setSubjectId(jsonObject.getString("subjectId"));
            List<Chapter> chapterList = new ArrayList<Chapter>();
            JSONArray chapterArray = jsonObject.getJSONArray("chapterList");
            chapterList.clear();
            for (int j = 0; j < chapterArray.length(); j++)
            {
                JSONObject chapterObject = chapterArray.getJSONObject(j);
                Chapter chapter = new Chapter();
                chapter.setUserId(activity.session.getUserId());
                // Chapters take their textbook and subject ids from the enclosing textbook, and
                // sections take their chapter id from the enclosing chapter; fillChapterList and
                // fillSectionList match on exactly these ids.
                chapter.setTextId(jsonObject.getString("textbookId"));
                chapter.setSubjectId(jsonObject.getString("subjectId"));
                chapter.setChapterId(chapterObject.getString("chapterId"));
                chapter.setChapterName(chapterObject.getString("chapterName"));
                List<SectionInfo> sectionList = new ArrayList<SectionInfo>();
                JSONArray sectionArray = chapterObject.getJSONArray("sectionList");
                sectionList.clear();
                for (int k = 0; k < sectionArray.length(); k++)
                {
                    JSONObject sectionObject = sectionArray.getJSONObject(k);
                    SectionInfo section = new SectionInfo();
                    section.setUserId(activity.session.getUserId());
                    section.setChapterId(chapterObject.getString("chapterId"));
                    section.setSectionId(sectionObject.getString("sectionId"));
                    section.setSectionName(sectionObject.getString("sectionName"));
                    sectionList.add(section);
                }
                chapterList.add(chapter);
                // Sections reach the session chapter by chapter, while chapters are added only
                // after their whole textbook is read.
                activity.session.getSections().addAll(sectionList);
            }
            activity.session.getTextbooks().add(textbook);
            activity.session.getChapters().addAll(chapterList);
        }
        // Each table is emptied for this user and rewritten from the session lists; teachers are
        // deleted by the user id parsed to int.
        activity.store.deleteClassInfos(activity.session.getUserId());
        activity.store.saveClassInfos(activity.session.getClasses());
        activity.store.deleteClassTeachers(Integer.parseInt(activity.session.getUserId()));
        activity.store.saveClassTeachers(activity.session.getTeachers());
        activity.store.deleteSubjects(activity.session.getUserId());
        activity.store.saveSubjects(activity.session.getSubjects());
        activity.store.deleteTextbooks(activity.session.getUserId());
        activity.store.saveTextbooks(activity.session.getTextbooks());
        activity.store.deleteChapters(activity.session.getUserId());
        activity.store.saveChapters(activity.session.getChapters());
        activity.store.deleteSections(activity.session.getUserId());
        activity.store.saveSections(activity.session.getSections());
        // Code 11 is sent only after every table has been rewritten.
        activity.handler.sendEmptyMessage(11);
    }

    /**
     * 初始化页面数据,获取参数信息等
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "onCreate...");
        // 获取用户会话、数据持久化对象
        session = UserSession.getInstance();
        store = new DataRepository(this);

        monthRange = 3;
        MyApplication.setTaskCount(0); // 初始化作业的下载状态
        // 设置学习类型选项
        studyModes = new ArrayList<StringPair>();
        studyModes.add(new StringPair("0", getResources().getString(R.string.study_mode_all)));
        studyModes.add(new StringPair("1", getResources().getString(R.string.study_mode_independent)));
        studyModes.add(new StringPair("2", getResources().getString(R.string.study_mode_school)));

        // The list starts with every stored entry for the user, unfiltered, until the first
        // refresh replaces it.
        assignments = new ArrayList<Homework>();
        // 查询本地保存的任务信息
        assignments.addAll(store.listAssignments(session.getUserId()));
        subjectId = "0"; // 初始为全部学科

        // 初始化全部学科（并放在学科列表第一项）
        allSubject = new SubjectInfo();
        allSubject.setSubjectId("0");
        allSubject.setSubjectName(getResources().getString(R.string.all_subject));
        statusType = "0";
        // 获取学习类型
        studyMode = session.getStudyModeId();
        // 选择班级
        if (session.getSelectedClass() == null)
        {
            // Same placeholder that onResume builds when the session has no class.
            classId = "0";
            selectedClass = new ClassInfo();
            selectedClass.setClassId("0");
            selectedClass.setClassRole("0");
            selectedClass.setClassName(getResources().getString(R.string.all_class));
        }
        else
        {
            selectedClass = session.getSelectedClass();
            classId = selectedClass.getClassId();
        }
        // 教类、章、节默认全部
        textbookId = "-1";
        chapterId = "-1";
        sectionId = "-1";
        // 初始化班级
        classes = new ArrayList<ClassInfo>();
        // 初始化教类信息
        schemas = new ArrayList<TextbookInfo>();

        subjects = new ArrayList<SubjectInfo>();
        // 初始化章节、小节信息
        chapters = new ArrayList<Chapter>();
        sections = new ArrayList<SectionInfo>();

        // 按初始条件装配列表项内容
        fillClassList();
        fillSubjectList();
        // Order matters: with subjectId "0", fillSchemaList sets selectedTextbook, which
        // fillChapterList and filterAssignments later read.
        fillSchemaList();
        fillChapterList();
        fillSectionList();
        setContentView(R.layout.activity_home);

        userNameView = (TextView) findViewById(R.id.tv_ah_userName);
        classButton = (Button) findViewById(R.id.btn_ah_classChoice); // 选择班级对话框按钮
        studyModeButton = (Button) findViewById(R.id.btn_ah_stduyModeChoice); // 选择学习类型对话框按钮
        // onResume resets this label from the study mode it derives.
        studyModeButton.setText(R.string.study_mode_all);
        assignmentList = (MyListView) findViewById(R.id.lv_ah_assignment);
        assignmentAdapter = new AssignmentAdapter(this, assignments, handler);
        assignmentList.setListAdapter(assignmentAdapter);
        // Pull-to-refresh and item clicks go to listener objects that are handed this activity.
        assignmentList.setOnRefreshListener(new RefreshCallbackListener(this));
        assignmentList.setOnItemClickListener(new ItemDetailClickListener(this));

        // 弹出选择学习类型对话框
        View chooseStudyMode = LayoutInflater.from(this).inflate(R.layout.view_dialog_study_mode_choice, null);
        ListView modeList = (ListView) chooseStudyMode.findViewById(R.id.lv_vdsmc_study_mode);
        modeList.setAdapter(new ClassChoiceAdapter(this, studyModes));
        // The study-mode rows reuse ClassChoiceAdapter over the three "0"/"1"/"2" pairs built
        // above.
        modeList.setOnItemClickListener(new StudyModeItemClickListener(this));
        studyModeDialog = new Dialog(this, R.style.dialog);
        studyModeDialog.setContentView(chooseStudyMode);
        WindowManager.LayoutParams layoutParams = studyModeDialog.getWindow().getAttributes();
        layoutParams.width = AppUtils.dipToPx(this, 400);
        layoutParams.height = (int) this.getResources().getDimension(R.dimen.home_dialog_height);

        // 弹出班级选择对话框
        View chooseClass = LayoutInflater.from(this).inflate(R.layout.view_dialog_class_choice, null);
        ListView classList = (ListView) chooseClass.findViewById(R.id.lv_vdcc_class);
        classAdapter = new ClassChoiceAdapter2(this, classes);
        classList.setAdapter(classAdapter);
        classList.setOnItemClickListener(new ClassItemClickListener(this));
        classDialog = new Dialog(this, R.style.dialog);
        classDialog.setContentView(chooseClass);
        layoutParams = classDialog.getWindow().getAttributes();
        layoutParams.width = AppUtils.dipToPx(this, 400);
        layoutParams.height = (int) this.getResources().getDimension(R.dimen.home_dialog_height);

        // 任务信息对话框的数据
        View infoView = LayoutInflater.from(this).inflate(R.layout.view_dialog_assignment_info, null);
        limitTimeView = (TextView) infoView.findViewById(R.id.tv_vdai_limitTime);
        startTimeView = (TextView) infoView.findViewById(R.id.tv_vdai_startTime);
        finishTimeView = (TextView) infoView.findViewById(R.id.tv_vdai_finishTime);
        nameView = (TextView) infoView.findViewById(R.id.tv_vdai_name);
        openView = infoView.findViewById(R.id.ln_vdai_open);
        downloadView = infoView.findViewById(R.id.ln_vdai_download);
        infoDialog = new Dialog(this, R.style.dialog);
        infoDialog.setContentView(infoView);
        layoutParams = infoDialog.getWindow().getAttributes();
        layoutParams.width = AppUtils.dipToPx(this, 450);
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        openView.setOnClickListener(new TagActionClickListener(this));
        downloadView.setOnClickListener(new TagPlayClickListener(this));

        // 初始化学科选择列表（下拉列表弹出框）
        View subjectView = LayoutInflater.from(this).inflate(R.layout.view_popup_list, null);
        TextView subjectLabel = (TextView) findViewById(R.id.tv_ah_subject);
        ListView list = (ListView) subjectView.findViewById(R.id.lv_vpl_itemList);
        subjectAdapter = new SubjectFilterAdapter(subjects, this);
        list.setAdapter(subjectAdapter);
        // Subject rows use SchemaItemClickListener, which also receives the subject label.
        list.setOnItemClickListener(new SchemaItemClickListener(this, subjectLabel));
        subjectPopup = new PopupWindow(subjectView, AppUtils.dipToPx(this, 120), LayoutParams.WRAP_CONTENT, true);
        subjectPopup.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.bg_white_edging2));
        // 初始化作业状态选择列表（下拉列表弹出框）
        View statusView = LayoutInflater.from(this).inflate(R.layout.view_popup_list, null);
        // Row order is all, new, processing, finished; ModeSpinnerClickListener receives this same
        // list together with the status label.
        List<String> statuses = new ArrayList<String>();
        statuses.add(this.getString(R.string.all_status));
        statuses.add(this.getString(R.string.status_new_task));
        statuses.add(this.getString(R.string.processing));
        statuses.add(this.getString(R.string.has_finished));
        final TextView statusLabel = (TextView) findViewById(R.id.tv_ah_status);
        list = (ListView) statusView.findViewById(R.id.lv_vpl_itemList);
        ArrayAdapter<String> statusAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, statuses);
        list.setAdapter(statusAdapter);
        list.setOnItemClickListener(new ModeSpinnerClickListener(this, statusLabel, statuses));
        statusPopup = new PopupWindow(statusView, AppUtils.dipToPx(this, 120), LayoutParams.WRAP_CONTENT, true);
        statusPopup.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.bg_white_edging2));
        // 初始化日期选择框（下拉列表弹出框）
        View dateView = LayoutInflater.from(this).inflate(R.layout.view_popup_date_pick, null);
        CalendarView calendar = (CalendarView) dateView.findViewById(R.id.cv_vpdp_datePick);
        // getDate returns epoch milliseconds, the same unit the loaders use after scaling stored
        // assign times.
        selectedDate = calendar.getDate();
        endTime = selectedDate + 86400000L;
        // The 30L factor makes the product long: 3 × 30 × 24 × 60 × 60 × 1000 = 7,776,000,000,
        // which exceeds the int range.
        startTime = endTime - monthRange * 30L * 24L * 60L * 60L * 1000L;

        calendar.setOnDateChangeListener(new CalendarDateChangeListener(this));
        calendarPopup = new PopupWindow(dateView, (int) this.getResources().getDimension(R.dimen.home_date_pick_width),
                (int) this.getResources().getDimension(R.dimen.home_date_pick_height), true);
        calendarPopup.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.bg_blue_edging));

        // 教类列表（下拉列表弹出框）
        View schemaView = LayoutInflater.from(this).inflate(R.layout.view_popup_list, null);
        schemaLabel = (TextView) findViewById(R.id.tv_ah_schema);
        list = (ListView) schemaView.findViewById(R.id.lv_vpl_itemList);
        schemaAdapter = new SchemaFilterAdapter(schemas, this);
        list.setAdapter(schemaAdapter);
        // 教类筛选器点击事件
        list.setOnItemClickListener(new SubjectItemClickListener(this));
        schemaPopup = new PopupWindow(schemaView,
                (int) this.getResources().getDimension(R.dimen.home_subject_and_term_pop_width), LayoutParams.WRAP_CONTENT, true);
        schemaPopup.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.bg_white_edging2));
        // 初始化章节选择列表（下拉列表弹出框）
        View chapterView = LayoutInflater.from(this).inflate(R.layout.view_popup_list, null);
        chapterLabel = (TextView) findViewById(R.id.tv_ah_chapter);
        list = (ListView) chapterView.findViewById(R.id.lv_vpl_itemList);
        chapterAdapter = new ChapterAdapter(chapters, this);
        list.setAdapter(chapterAdapter);
        // 章节筛选器点击事件
        list.setOnItemClickListener(new ChapterItemClickListener(this));
        chapterPopup = new PopupWindow(chapterView,
                (int) this.getResources().getDimension(R.dimen.home_subject_and_term_pop_width), LayoutParams.WRAP_CONTENT, true);
        chapterPopup.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.bg_white_edging2));
        // 初始化小节选择列表（下拉列表弹出框）
        View sectionView = LayoutInflater.from(this).inflate(R.layout.view_popup_list, null);
        sectionLabel = (TextView) findViewById(R.id.tv_ah_section);
        list = (ListView) sectionView.findViewById(R.id.lv_vpl_itemList);
        sectionAdapter = new SectionAdapter(sections, this);
        list.setAdapter(sectionAdapter);
        // 小节筛选器点击事件
        list.setOnItemClickListener(new SectionItemClickListener(this));
        sectionPopup = new PopupWindow(sectionView,
                (int) this.getResources().getDimension(R.dimen.home_subject_and_term_pop_width), LayoutParams.WRAP_CONTENT, true);
        sectionPopup.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.bg_white_edging2));

        // 左侧列表
        // leftMenuDialog用于查看左侧的列表功能
        View leftMenu = LayoutInflater.from(this).inflate(R.layout.left_menu3, null);
        View zuoyeMenuView = leftMenu.findViewById(R.id.btn_lm_zyb);
        View correctMenuView = leftMenu.findViewById(R.id.btn_lm_ctb);
        View bijibenMenuView = leftMenu.findViewById(R.id.btn_lm_bjb);
        View gradeAppealMenuView = leftMenu.findViewById(R.id.btn_lm_correct);
        leftMenuDialog = new Dialog(this, R.style.MyDialogStyleLeft);
        leftMenuDialog.setContentView(leftMenu);
        Window leftMenuwindow = leftMenuDialog.getWindow();
        WindowManager.LayoutParams leftMenuwmLayoutParams = leftMenuwindow.getAttributes();
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(metrics);
        // 设置宽度
        leftMenuwmLayoutParams.width = (int) (metrics.widthPixels * 0.2); // 宽度设置屏幕的0.2
        leftMenuwmLayoutParams.height = LayoutParams.MATCH_PARENT;
        leftMenuwindow.setGravity(Gravity.LEFT);
        // Each menu row gets its own listener, each handed this activity.
        zuoyeMenuView.setOnClickListener(new DismissViewClickListener(this));
        correctMenuView.setOnClickListener(new OpenEcHomeClickListener(this));
        bijibenMenuView.setOnClickListener(new OpenNbHomeClickListener(this));
        gradeAppealMenuView.setOnClickListener(new OpenCorrectHomeClickListener(this));

        // 启动时，延迟1秒执行初始化任务
        new Handler().postDelayed(new InitTaskRunnable(this), 1000);
        // 获取基本信息: started once the lists above are filled from the session, which the fetch
        // clears and refills on its own thread
        new Thread(new StudentInfoFetchRunnable(this)).start();
    }

    /**
     * 初始化、按条件装配班级列表,包括全部班级（初始状态）、登录用户所在班级等
     */
    final void fillClassList()
    {
        // Clears and refills the list the class adapter was built on; index 0 is always the
        // placeholder with id "0".
        this.classes.clear();
        ClassInfo defaultClass = new ClassInfo();
        defaultClass.setClassId("0");
        defaultClass.setClassRole("0");
        defaultClass.setClassName(this.getResources().getString(R.string.all_class));
        classes.add(defaultClass);
        classes.addAll(session.getClasses());
    }

    /**
     * 初始化、按条件装配学科列表,包括全部学科（初始状态）和会话中的学科
     */
    final void fillSubjectList()
    {
        // Index 0 is always the all-subjects entry with id "0", followed by the session subjects
        // in order.
        subjects.clear();
        SubjectInfo defaultSubject = new SubjectInfo();
        defaultSubject.setSubjectId("0");
        defaultSubject.setSubjectName(this.getResources().getString(R.string.all_subject));
        subjects.add(defaultSubject);
        subjects.addAll(session.getSubjects());
    }

    /**
     * 初始化、按条件装配教类列表,包括全部教类（初始状态）和所选学科的教类
     */
    final void fillSchemaList()
    {
        schemas.clear();
        TextbookInfo allSchema = new TextbookInfo();
        allSchema.setTextbookId("-1");
        allSchema.setTextbookName(this.getString(R.string.all_schema));
        // 全部的学科
        if (TextUtils.equals(subjectId, "0"))
        {
            // Only this branch resets the textbook, chapter and section ids and selectedTextbook;
            // when a specific subject is chosen they keep their previous values.
            allSchema.setSubjectId("-1");
            schemas.add(allSchema);
            // 加入全部教类
            schemas.addAll(session.getTextbooks());
            // 教类、章节和小节也设置为“全部”
            textbookId = "-1";
            chapterId = "-1";
            sectionId = "-1";
            selectedTextbook = allSchema;
        }
        else
        {
            // The placeholder carries the chosen subject, and only textbooks with that subject id
            // follow it.
            allSchema.setSubjectId(subjectId);
            schemas.add(allSchema);
            // 遍历所有的教类
            for (TextbookInfo scheme : session.getTextbooks())
            {
                // 教类的所属科目为指定的学科，则加入下拉列表中以备选择
                if (TextUtils.equals(scheme.getSubjectId(), subjectId))
                {
                    schemas.add(scheme);
                }
            }
        }
    }

    /**
     * 初始化、按条件装配章节列表,包括全部章节（初始状态）和所选教类的章节
     */
    final void fillChapterList()
    {
        chapters.clear();
        // 先加入代表全部章节的项
        Chapter defaultChapter = new Chapter();
        // The placeholder carries the current subject and textbook ids.
        defaultChapter.setSubjectId(subjectId);
        defaultChapter.setTextId(textbookId);
        defaultChapter.setChapterId("-1");
        defaultChapter.setChapterName(this.getString(R.string.all_chapter2));
        chapters.add(defaultChapter);
        // 选择的是全部教类，无需显示具体的章节信息
        if (TextUtils.equals(textbookId, "-1"))
        {
            chapterId = "-1";
            sectionId = "-1";
        }
        // 选择了具体教类,则只显示对应教类的章节信息
        else
        {
            // Matches on selectedTextbook's subject and textbook ids, and leaves chapterId and
            // sectionId unchanged in this branch.
            for (Chapter chapter : session.getChapters())
            {
                // 筛选出与所选科目和课本相关的章
                if (TextUtils.equals(chapter.getSubjectId(), selectedTextbook.getSubjectId())
                        && TextUtils.equals(chapter.getTextId(), selectedTextbook.getTextbookId()))
                {
                    chapters.add(chapter);
                }
            }
        }
    }

    /**
     * 初始化、按条件装配小节列表,包括全部小节（初始状态）和所选章的小节
     */
    final void fillSectionList()
    {
        sections.clear();
        SectionInfo defaultSection = new SectionInfo();
        defaultSection.setSectionId("-1");
        defaultSection.setSectionName(this.getString(R.string.all_section));
        sections.add(defaultSection);
        // 筛选出所选章下属小节
        for (SectionInfo item : session.getSections())
        {
            // Exact match on chapter id alone, with no subject or textbook check; with chapterId
            // "-1" only sections whose chapter id is "-1" would follow the placeholder.
            if (TextUtils.equals(item.getChapterId(), chapterId))
            {
                sections.add(item);
            }
        }
    }

    /**
     * 在页面中更新作业信息（打开页面、或手动刷新列表时调用）
     */
    final void refreshAssignments()
    {
        // The lock covers only the choice of path: the offline load runs inside it on this thread,
        // while RefreshRunnable runs on a new thread.
        synchronized (assignments)
        {
            if (this.session.isOffline())
            {
                // 加载本地保存的作业信息
                loadAssignmentsFromStore();
            }
            else
            {
                // 刷新作业列表要发送网络请求
                new Thread(new RefreshRunnable(HomeActivity.this)).start();
            }
        }
    }

    /**
     * 加载本地保存的作业信息
     */
    private void loadAssignmentsFromStore()
    {
        synchronized (assignments)
        {
            // The store query applies class, subject and status; the loop below applies the date
            // window, and filterAssignments applies the rest.
            List<Homework> entries = store.queryAssignments(session.getUserId(), classId, subjectId, statusType);

            assignments.clear();
            for (Homework item : entries)
            {
                // Scaled by 1000 through the "000" suffix as in the server loader; both bounds are
                // inclusive.
                long x = Long.parseLong(item.getAssignTime() + "000");
                if (x >= startTime && x <= endTime)
                {
                    assignments.add(item);
                }
            }
            filterAssignments();
            Collections.sort(assignments);
            Message message = new Message();
            message.what = 10;
            handler.sendMessage(message);
        }
    }

    /**
     * 根据筛选条件获取要显示的作业列表
     */
    final void filterAssignments()
    {
        // Stages run in order and each replaces the list contents with its matching subset, so
        // dropped entries stay gone until a loader refills the list.
        synchronized (assignments)
        {
            // 先根据学习类别，获取作业列表。默认为全部作业（包括独立作业和学校作业）
            if (studyMode.equals("2"))
            {
                // 学习类别：school
                List<Homework> schoolAssignment = new ArrayList<Homework>();
                // Modes "0" and "1" add no stage here; only mode "2" drops entries with class id
                // -10001.
                for (Homework homework : assignments)
                {
                    // 不是独立作业（班级ID不为-10001）
                    if (!homework.getClassId().equals("-10001"))
                    {
                        // 可以显示的作业，加入筛选结果中
                        schoolAssignment.add(homework);
                    }
                }
                // 逐步淘汰不符合条件的作业
                assignments.clear();
                assignments.addAll(schoolAssignment);
            }
            // 其他条件的处理方法类似
            if (!selectedTextbook.getTextbookId().equals("-1"))
            {
                // selectedTextbook must be non-null here; "-1" in this and the later stages means
                // no filtering.
                List<Homework> schemaAssignment = new ArrayList<Homework>();
                for (Homework item : assignments)
                {
                    // 匹配选中的教类
                    if (selectedTextbook.getTextbookId().equals(item.getTextId()))
                    {
                        schemaAssignment.add(item);
                    }
                }
                assignments.clear();
                assignments.addAll(schemaAssignment);
            }
            if (!chapterId.equals("-1"))
            {
                List<Homework> chapterAssignment = new ArrayList<Homework>();
                for (Homework item : assignments)
                {
                    if (item.getChapterId().equals(chapterId))
                    {
                        chapterAssignment.add(item);
                    }
                }
                assignments.clear();
                assignments.addAll(chapterAssignment);
            }
            if (!sectionId.equals("-1"))
            {
                List<Homework> sectionAssignment = new ArrayList<Homework>();
                for (Homework item : assignments)
                {
                    if (item.getSectionId().equals(sectionId))
                    {
                        sectionAssignment.add(item);
                    }
                }
                assignments.clear();
                assignments.addAll(sectionAssignment);
            }
        }
    }

    /**
     * 计算某个作业的状态
     *
     * @param homework
     *            需要计算的作业
     * @return 作业的状态：2表示正在下载，1表示不是新作业，0表示是新作业
     */
    public final int computeStatus(Homework homework)
    {
        // Returns 2 when a download entry exists for the key; otherwise it compares the entry with
        // its stored copy to return 1 or 0.
        String userId = homework.getUserId();
        String assignmentId = homework.getAssignmentId();
        String classId = homework.getClassId();
        Homework tmp = store.findAssignment(assignmentId, userId, classId);
        // 先获取该作业是否正在下载
        int t = findKeyValue(homework.getAssignmentId() + homework.getUserId() + homework.getClassId());
        int x = 0;
        // 正在下载中，则不是新作业
        if (t != -1)
        {
            // Any count other than -1, including 0, counts as downloading.
            x = 2;
        }
        else
        {
            // 新作业的判断
            boolean f1 = true;

            // With no stored copy f1 stays true and the result is 0.
            if (tmp != null)
            {
                // Incoming "8" over stored "3" gives 0; "8" over "8", or any other incoming
                // status, gives 1. Non-numeric status ids throw NumberFormatException.
                if (Integer.parseInt(homework.getStatusId()) == 8 && Integer.parseInt(tmp.getStatusId()) != 8)
                {
                    f1 = true;
                }
                else
                {
                    f1 = false;
                }
            }
            if (!f1)
            {
                x = 1;
            }
        }
        return x;
    }

    private static int findKeyValue(String key)
    {
        // Linear search that compares a probe Item built from the key using Item.equals; it
        // returns the first match's count, so a stored count of -1 looks the same as no entry.
        int r = -1;
        Item search = new Item(key);
        List<Item> items = MyApplication.getItems();
        for (Item item : items)
        {
            if (search.equals(item))
            {
                r = item.getCount();
                break;
            }
        }
        return r;
    }

    // 学科列表中添加全部学科
    SubjectInfo allSubject;

    Dialog leftMenuDialog;

    /**
     * Switches on the view id; ids not listed fall to default and do nothing.
     */
    public void doBtnAction(View v)
    {
        Intent intent;
        switch (v.getId())
        {
        case R.id.iv_ah_switch:
        case R.id.ln_ah_switch:
            showLeftMenu();
            break;
        case R.id.ln_ah_subject:
            subjectPopup.showAsDropDown(v);
            break;
        case R.id.ln_ah_schema:
            schemaPopup.showAsDropDown(v);
            break;
        case R.id.ln_ah_chapter:
            chapterPopup.showAsDropDown(v);
            break;
        case R.id.ln_ah_section:
            sectionPopup.showAsDropDown(v);
            break;
        case R.id.btn_ah_calendar:
            // The calendar popup is shifted 250 dp left and 3 dp up from the anchor.
            calendarPopup.showAsDropDown(v, -AppUtils.dipToPx(this, 250), -AppUtils.dipToPx(this, 3));
            break;
        case R.id.ln_ah_status:
            statusPopup.showAsDropDown(v);
            break;
        case R.id.btn_ah_classChoice:
            classDialog.show();
            break;
        case R.id.btn_ah_stduyModeChoice:
            studyModeDialog.show();
            break;
        case R.id.ln_ah_settings:
            // Settings and logout ignore a second click within one second.
            if (!AppUtils.isRepeatedClick1s())
            {
                intent = new Intent(this, SettingsPrefActivity.class);
                startActivity(intent);
            }
            break;
        case R.id.ln_ah_logout:
        {
            if (!AppUtils.isRepeatedClick1s())
            {
                // Logout empties the saved password and token preferences and deletes both
                // user-info cache files, then opens login with no history, marks the session
                // logged out and finishes this activity.
                AppUtils.setPreferenceString(this, "defaultPassword", "");
                AppUtils.setPreferenceString(this, "tokenId", "");
                AppUtils.deleteFile(AppPaths.userInfoCacheFile);
                AppUtils.deleteFile(AppPaths.userInfoLastCacheFile);
                intent = new Intent(this, LoginActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                startActivity(intent);
                session.setLoggedIn(false);
                finish();
            }
            break;
        }
        default:
            break;
        }
    }

    private void showLeftMenu()
    {
        // The menu opens only if no click landed within the last second.
        if (AppUtils.isRepeatedClick1s())
        {
            return;
        }
        leftMenuDialog.show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // The key code is read from the event, not from the keyCode parameter.
        int keyCode1 = event.getKeyCode();
        // Back shows an exit confirmation dialog and consumes the key; other keys pass on to the superclass.
        if (keyCode1 == KeyEvent.KEYCODE_BACK)
        {
            // App退出确认
            CustomDialogBuilder builder = new CustomDialogBuilder(this);
            builder.setTitle(getString(R.string.prompt));
            builder.setMessage(getString(R.string.assignment_exit_info));
            // Confirm goes to FinishDialogClickListener and cancel to DismissDialogClickListener,
            // each handed this activity.
            builder.setPositiveButton(getString(R.string.confirm), new FinishDialogClickListener(this));
            builder.setNegativeButton(getString(R.string.cancel2), new DismissDialogClickListener(this));
            builder.create().show();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        // Same reset as in onCreate and onResume.
        MyApplication.setTaskCount(0);// 初始化时设置作业下载状态为0
    }

    /**
     * 页面重新显示时的处理（加载用户选择的班级、学习类型等）
     */
    @Override
    protected void onResume()
    {
        super.onResume();
        Log.i(TAG, "onResume...");
        // Language is synced before the labels below are set from string resources.
        AppUtils.syncLanguage(this);
        MyApplication.setTaskCount(0);
        // The class and study mode are reread from the session on every resume, so selections
        // saved there elsewhere take effect here.
        studyMode = session.getStudyModeId();
        if (session.getSelectedClass() == null)
        {
            classId = "0";
            selectedClass = new ClassInfo();
            selectedClass.setClassId("0");
            selectedClass.setClassRole("0");
            selectedClass.setClassName(getResources().getString(R.string.all_class));
        }
        else
        {
            selectedClass = session.getSelectedClass();
            classId = selectedClass.getClassId();
        }
        userNameView.setText(session.getUserName());
        classButton.setText(selectedClass.getClassName());
        // Class -10001 forces "1"; the all-classes placeholder keeps "0" only if the saved mode
        // was "0"; every other case becomes "2". Example: class "0" with saved mode "1" gives "2".
        studyMode = classId.equals("-10001") ? "1"
                : (classId.equals("0") && studyMode.equals("0")) ? "0" : "2";

        // The derived mode is written back so the session and this screen agree.
        session.setStudyModeId(studyMode);

        if (studyMode.equals("0"))
        {
            studyModeButton.setText(getString(R.string.study_mode_all));
            // The class button is shown only in mode "2".
            classButton.setVisibility(View.GONE);
        }
        else if (studyMode.equals("1"))
        {
            studyModeButton.setText(getString(R.string.study_mode_independent));
            classButton.setVisibility(View.GONE);
        }
        else if (studyMode.equals("2"))
        {
            studyModeButton.setText(getString(R.string.study_mode_school));
            classButton.setVisibility(View.VISIBLE);
        }
        if (!loaded)
        {
            // This reload uses the class and study mode just reread from the session.
            refreshAssignments();
        }
    }

    /**
     * fillSchemaList sets it to the all-textbooks placeholder when the subject is "0";
     * filterAssignments and fillChapterList read its ids, so it has to be set before either runs.
     */
    TextbookInfo selectedTextbook;
    /**
     * "-1" means all sections; filterAssignments otherwise keeps only entries whose section id
     * equals this value.
     */
    String sectionId;
}
