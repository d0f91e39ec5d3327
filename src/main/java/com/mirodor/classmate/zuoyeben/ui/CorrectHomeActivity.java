/*
 * Shows a student's corrected assignments and narrows them with chained filters. The list comes
 * from the server or, in offline mode, from the local database. onResume calls refreshData, which
 * either runs loadFromDb on the calling thread or starts a ReloadRunnable thread.
 * loadCorrectAssignments posts the session token and passes a successful response to
 * parseAssignments; these methods report back only through handler messages (10 when the list
 * changed, 2 on failure, 13 for server error code 10005). Filter state lives in the current*Id and
 * statusFilter fields, where "0" means no restriction, and filterAssignments applies all of them
 * to the shared assignments list.
 */
package com.mirodor.classmate.zuoyeben.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.CalendarView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mirodor.classmate.zuoyeben.R;
import com.mirodor.classmate.zuoyeben.UserSession;
import com.mirodor.classmate.zuoyeben.common.AppUtils;
import com.mirodor.classmate.zuoyeben.common.MyApplication;
import com.mirodor.classmate.zuoyeben.database.DataRepository;
import com.mirodor.classmate.zuoyeben.model.ClassInfo;
import com.mirodor.classmate.zuoyeben.model.Chapter;
import com.mirodor.classmate.zuoyeben.model.HomeworkDetail;
import com.mirodor.classmate.zuoyeben.model.SectionInfo;
import com.mirodor.classmate.zuoyeben.model.SubjectInfo;
import com.mirodor.classmate.zuoyeben.model.TextbookInfo;
import com.mirodor.classmate.zuoyeben.ui.adapter.AssignmentDownloadAdapter;
import com.mirodor.classmate.zuoyeben.ui.adapter.ChapterAdapter;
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

/** \if English
* @brief   This class will show all correct assignments
* @details Assignments can be filtered by subject, textbook, chapter, section, status and date;
* the date range covers 3 months by default.
 \else
 * @brief   这个类展示了所有的已批改的作业列表
 * @details 作业可按科目、课本、章节、小节、状态和日期筛选，默认时间范围为3个月。
 * \endif
 */
public class CorrectHomeActivity extends Activity {

    /**
     * Log tag made of "ASM-" and the simple class name, shared by the static helpers and the
     * instance methods.
     */
    final static String TAG = "ASM-" + CorrectHomeActivity.class.getSimpleName();

    SubjectInfo currentSubject;
    TextView subjectText;
    private SubjectFilterAdapter subjectAdapter;
    PopupWindow subjectPopup;
    /**
     * All three are epoch milliseconds. filterAssignments keeps only assignments whose assignTime
     * falls in the inclusive range startTime to endTime.
     */
    long startTime, endTime, selectedDate;
    TextView chapterText;
    PopupWindow chapterPopup;
    ChapterAdapter chapterAdapter;
    TextView sectionText;
    PopupWindow sectionPopup;
    SectionAdapter sectionAdapter;
    TextView textbookText;
    PopupWindow textbookPopup;
    SchemaFilterAdapter textbookAdapter;
    /**
     * Each id uses "0" for "all", and the update* helpers reset child ids to "0" when the parent
     * id is "0". For statusFilter, "0" keeps every status, "3" keeps statuses other than "1", "1"
     * keeps only status "1", and any other value keeps nothing.
     */
    String statusFilter, currentSubjectId, currentTextbookId, currentChapterId;
    String currentSectionId;
    /**
     * The all* lists hold the full session data. The unprefixed lists are rebuilt from them by
     * updateTextbooks, updateChapters and updateSections, and each starts with an "all" entry
     * whose id is "0".
     */
    List<TextbookInfo> allTextbooks, textbooks;
    List<Chapter> allChapters, chapters;
    List<SectionInfo> allSections, sections;
    private List<ClassInfo> terms;

    /**
     * Receives the what codes 2, 10 and 13 sent by this class. It is also passed to the assignment
     * adapter.
     */
    Handler handler = new CorrectHomeHandler(this);

    private DataRepository assignmentDb;
    private String userId;
    private UserSession session;
    MyListView assignmentList;

    /**
     * Shared between parseAssignments, loadFromDb and the adapter. refreshData synchronizes on
     * this object, so the reference must not be replaced after onCreate.
     */
    List<HomeworkDetail> assignments;
    AssignmentDownloadAdapter assignmentAdapter;
    /**
     * Number of 30-day blocks in the default date window, so the value 3 spans 90 days.
     */
    int monthRange;
    TextbookInfo currentTextbook;
    Dialog menuDialog;
    PopupWindow datePopup;
    private List<SubjectInfo> subjects, allSubjects;
    PopupWindow statusPopup;

    private TextView userNameText;

    // Loads the corrected assignment list from the server
    static void loadCorrectAssignments(CorrectHomeActivity activity) {
        // Makes a blocking HTTP form post on the calling thread, with 30000 passed for both
        // timeout arguments. It reaches the activity only through parseAssignments or handler
        // messages.
        Log.d(TAG, "refresh correct assign list");
        String url = MyApplication.getServerUrl() + "/cloudmate/mobile/StudentAssignment.action?needMarkAsmList=";
        Map<String, String> params = new HashMap<>();
        params.put("tokenId", UserSession.getInstance().getTokenId());
        try {
            String response = AppUtils.postFormForBody(url, params, 30000, 30000);
            JSONObject result = new JSONObject(response);
            Log.d(TAG, "get asm list responseMsg:".concat(String.valueOf(response)));
            // A response without an integer errorCode throws, and the catch below turns that into
            // message 2, the same as any other failure.
            int errorCode = result.getInt("errorCode");
            if (errorCode == 0) {
                activity.parseAssignments(response);
                return;
            }
            // Error code 10005 gets its own message code 13. Every other non-zero code falls
            // through to message 2.
            if (errorCode == 10005) {
                Message message = new Message();
                message.what = 13;
                activity.handler.sendMessage(message);
                return;
            }
            Message message = new Message();
            message.what = 2;
            activity.handler.sendMessage(message);
        } catch (Exception e) {
            e.printStackTrace();
            Message message = new Message();
            message.what = 2;
            activity.handler.sendMessage(message);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // monthRange must be set before the date window is computed further down, since startTime
        // is derived from it.
        MyApplication.setTaskCount(3);
        monthRange = 3;

        //init parameters/variables
        session = UserSession.getInstance();
        assignmentDb = new DataRepository(CorrectHomeActivity.this);
        terms = session.getTerms();

        allTextbooks = session.getTextbooks();
        allChapters = session.getChapters();
        allSections = session.getSections();
        allSubjects = session.getSubjects();

        // Despite its name, userId holds the current class id, or "0" when there is no current
        // class. It is the second key passed to listAssignmentDetails and the classId stored on every parsed
        // assignment.
        userId = UserSession.getInstance().getCurrentClass() != null ? UserSession.getInstance().getCurrentClass().getClassId() : "0";

        // Starts every filter at "all". Later code sets the textbook, chapter and section ids
        // again from the first entries of their initial lists, which are also "0".
        currentTextbookId = currentChapterId = currentSectionId = currentSubjectId = "0";
        statusFilter = "0";

        assignments = new ArrayList<>();
        subjects = new ArrayList<>();
        textbooks = new ArrayList<>();
        chapters = new ArrayList<>();
        sections = new ArrayList<>();

        // The layout must be set before any findViewById call below, or those calls return null.
        setContentView(R.layout.activity_correct_home);

        userNameText = findViewById(R.id.tv_ac_userName);
        userNameText.setText(session.getUserName());

        assignmentList = findViewById(R.id.lv_ac_assignment);
        // The adapter is built on the same assignments list object that parseAssignments and
        // loadFromDb refill in place.
        assignmentAdapter = new AssignmentDownloadAdapter(this, assignments, handler);
        assignmentList.setAdapter(assignmentAdapter);
        assignmentList.setOnRefreshListener(new CorrectHomeCallback(this));

        //textbook popup
        View textbookPopupLayout = LayoutInflater.from(this).inflate(R.layout.view_popup_list, null);
        textbookText = findViewById(R.id.tv_ac_textbook);
        ListView textbookListView = textbookPopupLayout.findViewById(R.id.lv_vpl_itemList);
        // The textbook popup gets its own local list: an "all textbooks" entry with id "0",
        // followed by every session textbook. It is not the textbooks field that updateTextbooks
        // rebuilds.
        List<TextbookInfo> initList = new ArrayList<>();
        TextbookInfo textbook = new TextbookInfo();
        textbook.setTextbookId("0");
        textbook.setTextbookName(getResources().getString(R.string.all_textbook));
        initList.add(textbook);
        initList.addAll(session.getTextbooks());
        currentTextbook = initList.get(0);
        currentTextbookId = currentTextbook.getTextbookId();
        textbookAdapter = new SchemaFilterAdapter(initList, this);
        textbookListView.setAdapter(textbookAdapter);
        textbookListView.setOnItemClickListener(new CorrectHomeChapterClickListener(this));
        textbookPopup = new PopupWindow(textbookPopupLayout, (int) getResources().getDimension(R.dimen.home_subject_and_term_pop_width), ViewGroup.LayoutParams.WRAP_CONTENT, true);
        textbookPopup.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_white_edging2));

        //subject popup
        View subjectPopupLayout = LayoutInflater.from(this).inflate(R.layout.view_popup_list, null);
        subjectText = findViewById(R.id.tv_ac_subject);
        ListView subjectListView = subjectPopupLayout.findViewById(R.id.lv_vpl_itemList);
        List<SubjectInfo> subjectInit = new ArrayList<>();
        SubjectInfo subject = new SubjectInfo();
        subject.setSubjectId("0");
        subject.setSubjectName(getResources().getString(R.string.all_subject));
        subjectInit.add(subject);
        // Like the textbook list, the subject list is the "all subjects" entry with id "0"
        // followed by allSubjects, so position 0 always means no subject filter.
        subjectInit.addAll(allSubjects);
        subjectAdapter = new SubjectFilterAdapter(subjectInit, this);
        subjectListView.setAdapter(subjectAdapter);
        subjectListView.setOnItemClickListener(new CorrectHomeTextbookClickListener(this));
        subjectPopup = new PopupWindow(subjectPopupLayout, AppUtils.dipToPx(this, 120), ViewGroup.LayoutParams.WRAP_CONTENT, true);
        subjectPopup.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_white_edging2));

        //date pick
        View pickView = LayoutInflater.from(
                this).inflate(R.layout.view_popup_date_pick, null);
        CalendarView calendarView = pickView.findViewById(R.id.cv_vpdp_datePick);
        // The window ends one day after the calendar's current date and reaches back monthRange
        // times 30 days from that end. For example, with monthRange 3, a selectedDate of T gives
        // endTime T + 86,400,000 and startTime T − 89 days. The product is computed as a long
        // because DAY_IN_MILLIS is a long.
        selectedDate = calendarView.getDate();
        endTime = selectedDate + DateUtils.DAY_IN_MILLIS;
        startTime = endTime - monthRange * 30 * DateUtils.DAY_IN_MILLIS;
        calendarView.setOnDateChangeListener(new CorrectHomeDateChangeListener(this));
        datePopup = new PopupWindow(pickView, (int) getResources().getDimension(R.dimen.home_date_pick_width), (int) getResources().getDimension(R.dimen.home_date_pick_height), true);
        datePopup.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_blue_edging));

        //chapter popup
        View chapterPopupLayout = LayoutInflater.from(this).inflate(R.layout.view_popup_list, null);
        chapterText = findViewById(R.id.tv_ac_chapter);
        ListView chapterListView = chapterPopupLayout.findViewById(R.id.lv_vpl_itemList);
        List<Chapter> chapterInit = new ArrayList<>();
        Chapter chapter = new Chapter();
        chapter.setChapterId("0");
        chapter.setChapterName(getResources().getString(R.string.all_chapter2));
        chapterInit.add(chapter);
        // chapters was created empty above, so at this point the popup holds only the "all
        // chapters" entry and currentChapterId becomes "0".
        chapterInit.addAll(chapters);
        currentChapterId = chapterInit.get(0).getChapterId();
        chapterAdapter = new ChapterAdapter(chapterInit, this);
        chapterListView.setAdapter(chapterAdapter);
        chapterListView.setOnItemClickListener(new CorrectHomeUnitClickListener(this));
        chapterPopup = new PopupWindow(chapterPopupLayout, (int) getResources().getDimension(R.dimen.home_subject_and_term_pop_width), ViewGroup.LayoutParams.WRAP_CONTENT, true);
        chapterPopup.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_white_edging2));

        //section popup
        View sectionPopupLayout = LayoutInflater.from(this).inflate(R.layout.view_popup_list, null);
        sectionText = findViewById(R.id.tv_ac_section);
        ListView sectionList = sectionPopupLayout.findViewById(R.id.lv_vpl_itemList);
        List<SectionInfo> sectionsInitList = new ArrayList<>();
        SectionInfo sectionInfo = new SectionInfo();
        sectionInfo.setSectionId("0");
        sectionInfo.setSectionName(getResources().getString(R.string.all_section));
        sectionsInitList.add(sectionInfo);
        // sections is still empty here as well, so the section popup starts with only the "all
        // sections" entry and currentSectionId "0".
        sectionsInitList.addAll(sections);
        currentSectionId = sectionsInitList.get(0).getSectionId();
        sectionAdapter = new SectionAdapter(sectionsInitList, this);
        sectionList.setAdapter(sectionAdapter);
        sectionList.setOnItemClickListener(new CorrectHomeSectionClickListener(this));
        sectionPopup = new PopupWindow(sectionPopupLayout, (int) getResources().getDimension(R.dimen.home_subject_and_term_pop_width), ViewGroup.LayoutParams.WRAP_CONTENT, true);
        sectionPopup.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_white_edging2));

        //status popup
        View statusPopupLayout = LayoutInflater.from(this).inflate(R.layout.view_popup_list, null);
        TextView statusText = findViewById(R.id.tv_ac_status);
        ListView statusListView = statusPopupLayout.findViewById(R.id.lv_vpl_itemList);
        // The three labels are passed to CorrectHomeStatusClickListener together with statusText,
        // and that listener decides how a position maps to a statusFilter value.
        List<String> statuses = new ArrayList<>();
        statuses.add(getString(R.string.all_status));
        statuses.add(getString(R.string.status_new_task));
        statuses.add(getString(R.string.processing));
        statusListView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, statuses));
        statusListView.setOnItemClickListener(new CorrectHomeStatusClickListener(this, statusText, statuses));
        statusPopup = new PopupWindow(statusPopupLayout, AppUtils.dipToPx(this, 120), ViewGroup.LayoutParams.WRAP_CONTENT, true);
        statusPopup.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_white_edging2));

        //menu
        View menuView = LayoutInflater.from(this).inflate(R.layout.left_menu3, null);
        View homeWork = menuView.findViewById(R.id.btn_lm_zyb);
        View eteacher = menuView.findViewById(R.id.btn_lm_ctb);
        View notePad = menuView.findViewById(R.id.btn_lm_bjb);
        View correctHw = menuView.findViewById(R.id.btn_lm_correct);
        menuDialog = new Dialog(this, R.style.MyDialogStyleLeft);
        menuDialog.setContentView(menuView);
        Window window = menuDialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        DisplayMetrics dm = new DisplayMetrics();
        ((WindowManager) (this.getSystemService(this.WINDOW_SERVICE))).getDefaultDisplay().getMetrics(dm);
        // The menu dialog is sized to 20% of the screen width and the full height, and is anchored
        // to the left edge. For example, a 1920-pixel-wide display gives a width of 384.
        lp.width = (int) (dm.widthPixels * 0.2);
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setGravity(Gravity.LEFT);
        //close
        correctHw.setOnClickListener(new CorrectHomeCancelListener(this));

        //go to HomeActivity click
        homeWork.setOnClickListener(new GoHomeClickListener2(this));
        //go to ECHomeActivity click
        eteacher.setOnClickListener(new GoECHomeClickListener(this));
        //go to NBHomeActivity click
        notePad.setOnClickListener(new GoNBHomeClickListener(this));
    }

    // Applies the textbook/chapter/section, subject, status and date filters to the assignments
    static List<HomeworkDetail> filterAssignments(CorrectHomeActivity activity) {
        // Runs four passes, each over the previous pass's result: unit (textbook, chapter,
        // section), subject, status, then date. It returns a new list and leaves
        // activity.assignments unchanged.
        Log.v(TAG, "currentTextbookId:" + activity.currentTextbookId + ",currentChapterId:" + activity.currentChapterId
                + ",currentSectionId:" + activity.currentSectionId);
        List<HomeworkDetail> byUnit = new ArrayList<>();
        for (HomeworkDetail assignment : activity.assignments) {
            boolean matches;
            // The unit filter is hierarchical: a lower id is compared only when every higher id is
            // not "0". For example, textbook "5", chapter "0" and section "9" compare only the
            // textbook id, and textbook "0" ignores chapter and section entirely.
            if (activity.currentTextbookId.equals("0")) {
                matches = true;
            } else if (activity.currentChapterId.equals("0")) {
                matches = assignment.getTextbookId().equals(activity.currentTextbookId);
            } else if (activity.currentSectionId.equals("0")) {
                matches = assignment.getTextbookId().equals(activity.currentTextbookId)
                        && assignment.getChapterId().equals(activity.currentChapterId);
            } else {
                matches = assignment.getTextbookId().equals(activity.currentTextbookId)
                        && assignment.getChapterId().equals(activity.currentChapterId)
                        && assignment.getSectionId().equals(activity.currentSectionId);
            }
            if (matches) {
                byUnit.add(assignment);
            }
        }
        List<HomeworkDetail> bySubject = new ArrayList<>();
        if (!activity.currentSubjectId.equals("0")) {
            for (HomeworkDetail assignment : byUnit) {
                if (assignment.getSubjectId().equals(activity.currentSubjectId)) {
                    bySubject.add(assignment);
                }
            }
        } else {
            bySubject.addAll(byUnit);
        }
        List<HomeworkDetail> byStatus = new ArrayList<>();
        for (HomeworkDetail assignment : bySubject) {
            boolean matches;
            if (activity.statusFilter.equals("0")) {
                matches = true;
            } else if (activity.statusFilter.equals("3")) {
                // With "3", every assignment whose status is not "1" passes. The final branch
                // passes only when both the filter and the status are "1".
                matches = !assignment.getStatusId().equals("1");
            } else {
                matches = activity.statusFilter.equals("1") && assignment.getStatusId().equals("1");
            }
            if (matches) {
                byStatus.add(assignment);
            }
        }
        List<HomeworkDetail> byDate = new ArrayList<>();
        for (HomeworkDetail assignment : byStatus) {
            // assignTime is in seconds
            long assignTime = Long.parseLong(assignment.getAssignTime() + "000");
            if (assignTime >= activity.startTime && assignTime <= activity.endTime) {
                byDate.add(assignment);
            }
        }
        return byDate;
    }

    /**
     * Runs the database query on the calling thread, which is the UI thread when reached from
     * onResume through refreshData. It then replaces the contents of assignments in place and
     * sends message 10.
     */
    private void loadFromDb() {
        List<HomeworkDetail> assignmentDetails = assignmentDb.listAssignmentDetails(session.getUserId(), userId);

        assignments.clear();
        assignments.addAll(assignmentDetails);

        Message message = new Message();
        message.what = 10;
        handler.sendMessage(message);
    }

    // Refills the section list with the sections of the current chapter
    static void updateSections(CorrectHomeActivity activity) {
        // The list always keeps the "all sections" entry at position 0. When the chapter is "0",
        // the method also forces currentSectionId to "0" and adds nothing else. Otherwise it
        // appends the sections whose chapter id matches, and currentSectionId is left as it was.
        activity.sections.clear();
        SectionInfo allSection = new SectionInfo();
        allSection.setSectionId("0");
        allSection.setSectionName(activity.getResources().getString(R.string.all_section));
        activity.sections.add(allSection);
        if (activity.currentChapterId.equals("0")) {
            activity.currentSectionId = "0";
            return;
        }
        for (SectionInfo section : activity.allSections) {
            if (section.getChapterId().equals(activity.currentChapterId)) {
                activity.sections.add(section);
            }
        }
    }

    // Refills the chapter list with the chapters of the current textbook
    static void updateChapters(CorrectHomeActivity activity) {
        // The list keeps the "all chapters" entry first. When the textbook is "0", the method
        // resets both the chapter and section ids. Otherwise it appends chapters whose getTextId
        // matches the current textbook, and currentChapterId is left unchanged.
        activity.chapters.clear();
        Chapter allChapter = new Chapter();
        allChapter.setChapterId("0");
        allChapter.setChapterName(activity.getResources().getString(R.string.all_chapter2));
        activity.chapters.add(allChapter);
        if (activity.currentTextbookId.equals("0")) {
            activity.currentChapterId = "0";
            activity.currentSectionId = "0";
            return;
        }
        for (Chapter chapter : activity.allChapters) {
            if (chapter.getTextId().equals(activity.currentTextbookId)) {
                activity.chapters.add(chapter);
            }
        }
    }

    /**
     * Leaves only the "all sections" entry and does not change currentSectionId.
     */
    static void resetSections(CorrectHomeActivity activity) {
        activity.sections.clear();
        SectionInfo allSection = new SectionInfo();
        allSection.setSectionId("0");
        allSection.setSectionName(activity.getResources().getString(R.string.all_section));
        activity.sections.add(allSection);
    }

    // Refills the textbook list with the textbooks of the current subject
    static void updateTextbooks(CorrectHomeActivity activity) {
        // Unlike the chapter and section helpers, choosing "all subjects" lists every textbook
        // after the "all" entry rather than only the "all" entry. It also resets the textbook,
        // chapter and section ids to "0".
        activity.textbooks.clear();
        TextbookInfo allTextbook = new TextbookInfo();
        allTextbook.setTextbookId("0");
        allTextbook.setTextbookName(activity.getResources().getString(R.string.all_textbook));
        activity.textbooks.add(allTextbook);
        if (activity.currentSubjectId.equals("0")) {
            activity.currentTextbookId = "0";
            activity.currentChapterId = "0";
            activity.currentSectionId = "0";
            activity.textbooks.addAll(activity.allTextbooks);
            return;
        }
        for (TextbookInfo textbook : activity.allTextbooks) {
            if (textbook.getSubjectId().equals(activity.currentSubjectId)) {
                activity.textbooks.add(textbook);
            }
        }
    }

    /**
     * Replaces only the currentTextbook object with a fresh "all textbooks" entry.
     * currentTextbookId is not touched.
     */
    static void resetCurrentTextbook(CorrectHomeActivity activity) {
        TextbookInfo allTextbook = new TextbookInfo();
        allTextbook.setTextbookId("0");
        allTextbook.setTextbookName(activity.getResources().getString(R.string.all_textbook));
        activity.currentTextbook = allTextbook;
    }

    /**
     * Leaves only the "all chapters" entry and does not change currentChapterId.
     */
    static void resetChapters(CorrectHomeActivity activity) {
        activity.chapters.clear();
        Chapter allChapter = new Chapter();
        allChapter.setChapterId("0");
        allChapter.setChapterName(activity.getResources().getString(R.string.all_chapter2));
        activity.chapters.add(allChapter);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The exit prompt appears on every back key press, and the back event is consumed here.
        // Other keys are passed on to super.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {//直接按back键
            CustomDialogBuilder builder2 = new CustomDialogBuilder(this);
            builder2.setTitle(this.getString(R.string.prompt));
            builder2.setMessage(this.getString(R.string.assignment_exit_info));
            builder2.setPositiveButton(this.getString(R.string.confirm), new ExitDialogClickListener(this));
            builder2.setNegativeButton(this.getString(R.string.cancel2), new CorrectHomeDismissListener(this));
            builder2.create().show();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void showMenu() {
        // The menu is not shown whenever AppUtils.isRepeatedClick1s() returns true.
        if (AppUtils.isRepeatedClick1s()) {
            return;
        }
        menuDialog.show();
    }

    /**
     * Dispatches on the id of the tapped view. Each filter popup opens as a dropdown anchored to
     * that view, and two separate ids both open the side menu.
     */
    public void doBtnAction(View view) {
        switch (view.getId()) {
            case R.id.iv_ach_switch:
            case R.id.ln_ach_switch:
                showMenu();
                break;
            case R.id.ln_ac_chapter:
                chapterPopup.showAsDropDown(view);
                break;
            case R.id.ln_ac_section:
                sectionPopup.showAsDropDown(view);
                break;
            case R.id.btn_ac_calendar:
                // The date popup is shifted 250 dp to the left and 3 dp up from the anchor,
                // converted to pixels for the current display.
                datePopup.showAsDropDown(view, -AppUtils.dipToPx(this, 250), -AppUtils.dipToPx(this, 3));
                break;
            case R.id.ln_ac_subject:
                subjectPopup.showAsDropDown(view);
                break;
            case R.id.ln_ac_textbook:
                textbookPopup.showAsDropDown(view);
                break;
            case R.id.ln_ac_status:
                statusPopup.showAsDropDown(view);
                break;

            case R.id.ln_ac_logout://退出登录
                if (!AppUtils.isRepeatedClick1s()) {
                    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                    SharedPreferences.Editor editor = pref.edit();
                    // Logout overwrites the saved "defaultPassword" with an empty string and
                    // writes it synchronously with commit() before opening LoginActivity. This
                    // activity is then finished, so back does not return to it.
                    editor.putString("defaultPassword", "");
                    editor.commit();
                    Intent it = new Intent(this, LoginActivity.class);
                    startActivity(it);
                    finish();
                }
                break;
            case R.id.ln_ac_settings://设置页面
                if (!AppUtils.isRepeatedClick1s()) {
                    // Settings opens on top of this activity without finishing it, so onResume
                    // reloads the data when the user comes back.
                    Intent it1 = new Intent(this, SettingsPrefActivity.class);
                    startActivity(it1);
                }
                break;
            default:
                break;
        }
    }

    void refreshData() {
        // In offline mode the database load runs entirely while the lock is held. In online mode
        // the lock is released as soon as the ReloadRunnable thread has been started.
        synchronized (assignments) {
            if (UserSession.getInstance().isOfflineMode()) {
                loadFromDb();
            } else {
                new Thread(new ReloadRunnable(CorrectHomeActivity.this)).start();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The language sync comes before the reload, and the reload happens on every resume,
        // including the first one after onCreate.
        AppUtils.syncLanguage(this);
        refreshData();
    }

    final void parseAssignments(String res) {
        try {
            // Every parsed assignment is stamped with the class id held in userId and with the
            // session's user id, not with values from the response.
            String clasId = userId;
            JSONObject result = new JSONObject(res);
            JSONArray assignArray = result.getJSONArray("assignList");
            // The list is cleared before parsing. If a JSONException occurs part-way, the list
            // keeps the items parsed so far and message 2 is sent instead of 10.
            assignments.clear();
            // Each field is read with getString, so one missing key anywhere in the array aborts
            // the parse with a JSONException and produces message 2.
            for (int i = 0; i < assignArray.length(); i++) {
                JSONObject assignObj = assignArray.getJSONObject(i);
                HomeworkDetail assignment = new HomeworkDetail();
                assignment.setClassId(clasId);
                assignment.setUserId(UserSession.getInstance().getUserId());
                assignment.setCreateTime(assignObj.getString("createTime"));
                assignment.setAssignTime(assignObj.getString("assignTime"));
                assignment.setSchemaId(assignObj.getString("schemaId"));
                assignment.setScore(assignObj.getString("score"));
                assignment.setAssignmentId(assignObj.getString("assignmentId"));
                assignment.setFileUrl(assignObj.getString("fileUrl"));
                assignment.setStartTime(assignObj.getString("startTime"));
                assignment.setStatusId(assignObj.getString("statusId"));
                assignment.setSectionId(assignObj.getString("sectionId"));
                assignment.setChapterId(assignObj.getString("chapterId"));
                assignment.setRemindTime(assignObj.getString("remindTime"));
                assignment.setAssignmentType(assignObj.getString("assignmentType"));
                assignment.setSubjectId(assignObj.getString("subjectId"));
                assignment.setTextbookId(assignObj.getString("textbookId"));
                assignment.setLimitTime(assignObj.getString("limitTime"));
                assignment.setFinishTime(assignObj.getString("finishTime"));
                assignment.setAssignmentName(assignObj.getString("assignmentName"));
                assignments.add(assignment);
                // The list is re-sorted by HomeworkDetail's natural order after each insertion, so
                // it is in that order once the loop finishes.
                Collections.sort(assignments);
            }

            //tell to UI-> ths data has changed
            Message message = new Message();
            message.what = 10;
            handler.sendMessage(message);

        } catch (JSONException e) {
            e.printStackTrace();
            Message message = new Message();
            message.what = 2;
            handler.sendMessage(message);
        }
    }
}
