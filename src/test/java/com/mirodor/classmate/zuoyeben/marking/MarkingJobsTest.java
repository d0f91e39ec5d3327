/*
 * Runs peer marking against the SchoolServer with stu1 logged in. Screens go from the list of
 * assignments to mark (CorrectHomeActivity) to one assignment's papers (ChooseActivity), with
 * CorrectActivity reached through UserSession, and results go back to the server. setUp starts a
 * fresh server and logs in, keeping the home intent for openFromHome. The helpers chain:
 * openDirect or openFromHome loads the list, openChoose downloads and opens 602, downloadPapers
 * fetches the new papers, and markInCorrectActivity writes what a marker's save would. Checks read
 * the server's tables, the DataRepository, the files under AppPaths.hupiDir, and toasts. Every
 * asynchronous step is polled with TestSupport.waitFor.
 */
package com.mirodor.classmate.zuoyeben.marking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.Button;
import android.widget.CalendarView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.mirodor.classmate.zuoyeben.R;
import com.mirodor.classmate.zuoyeben.TestSupport;
import com.mirodor.classmate.zuoyeben.UserSession;
import com.mirodor.classmate.zuoyeben.common.AppPaths;
import com.mirodor.classmate.zuoyeben.common.MyApplication;
import com.mirodor.classmate.zuoyeben.database.DataRepository;
import com.mirodor.classmate.zuoyeben.model.AssignmentInfo;
import com.mirodor.classmate.zuoyeben.model.QuestionInfo;
import com.mirodor.classmate.zuoyeben.stubs.SchoolServer;
import com.mirodor.classmate.zuoyeben.ui.CorrectHomeActivity;
import com.mirodor.classmate.zuoyeben.ui.HomeActivity;
import com.mirodor.classmate.zuoyeben.ui.correct.ChooseActivity;
import com.mirodor.classmate.zuoyeben.ui.correct.CorrectActivity;
import com.mirodor.classmate.zuoyeben.ui.login.LoginActivity;
import com.mirodor.classmate.zuoyeben.ui.settings.SettingsPrefActivity;
import com.mirodor.classmate.zuoyeben.ui.webview.WebViewActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Calendar;
import java.util.List;

/**
 * Peer marking (issue 8): stu1 marks stu2's handed-in paper of the peer-marked assignment 602
 * ("古诗默写": 6021 subjective, 6022 two single choices), from the list of assignments to mark
 * (CorrectHomeActivity) to the papers of one (ChooseActivity) and back to the server.
 */
@RunWith(RobolectricTestRunner.class)
public class MarkingJobsTest {
    private SchoolServer server;
    private Application app;
    /**
     * The intent HomeActivity is started with after stu1's login, used only by openFromHome.
     */
    private Intent toHome;

    @Before
    public void setUp() {
        server = TestSupport.start();
        app = RuntimeEnvironment.getApplication();
        toHome = TestSupport.login("stu1", "pass1");
    }

    @Test
    public void listsTheAssignmentsOnlineRefreshesOnPullAndOfflineFromTheDatabase() throws Exception {
        CorrectHomeActivity home = openDirect();
        ListView list = home.findViewById(R.id.lv_ac_assignment);
        // 602 is shown with the processing status on its row.
        View row = row(list, "古诗默写");
        assertEquals(app.getString(R.string.processing), text(row, R.id.tv_vila_status));

        // a teacher makes 601 peer-marked too: a pull shows it
        server.data.find("assignments", "assignmentId", 601).put("markMode", "peer");
        // A pull reloads the list from the server, which now returns 601 as well.
        TestSupport.pull(list);
        TestSupport.waitFor("two rows", () -> rows(list) == 2);

        // Downloading 602 stores it in the database, the only source once the session is offline.
        download(row(list, "古诗默写"));
        // Offline, a new screen lists only the stored assignment: 602 was downloaded and 601 was
        // not.
        UserSession.getInstance().setOffline(true);
        CorrectHomeActivity offline = Robolectric.buildActivity(CorrectHomeActivity.class).setup().get();
        ListView offlineList = offline.findViewById(R.id.lv_ac_assignment);
        TestSupport.waitFor("the stored one", () -> rows(offlineList) == 1);
        assertNotNull(row(offlineList, "古诗默写"));
    }

    @Test
    public void filtersBySubjectTextbookChapterSectionDateAndStatus() throws Exception {
        // Makes 601 peer-marked too, so the filters have two assignments to separate.
        server.data.find("assignments", "assignmentId", 601).put("markMode", "peer");
        CorrectHomeActivity home = openFromHome();
        ListView list = home.findViewById(R.id.lv_ac_assignment);
        TestSupport.waitFor("both", () -> rows(list) == 2);
        assertEquals("语文", text(row(list, "古诗默写"), R.id.tv_vila_subject));

        // Picking a subject narrows the list: 数学 leaves 601's row and 语文 leaves 602's. The
        // all-subjects entry brings both back.
        pick(home, R.id.ln_ac_subject, "数学");
        TestSupport.waitFor("maths only", () -> rows(list) == 1 && row(list, "三角形的边 练习") != null);
        pick(home, R.id.ln_ac_subject, "语文");
        TestSupport.waitFor("chinese only", () -> rows(list) == 1 && row(list, "古诗默写") != null);
        pick(home, R.id.ln_ac_subject, app.getString(R.string.all_subject));
        TestSupport.waitFor("both again", () -> rows(list) == 2);
        // The textbook filter narrows the list to 601 before the chapter and section filters are
        // applied inside it.
        pick(home, R.id.ln_ac_textbook, "数学 八年级上册");
        TestSupport.waitFor("that textbook", () -> rows(list) == 1 && row(list, "三角形的边 练习") != null);
        pick(home, R.id.ln_ac_chapter, "第一章 三角形");
        pick(home, R.id.ln_ac_section, "1.2 与三角形有关的角");
        // Section 1.2 has no assignment, so the list empties; section 1.1 brings 601 back, and the
        // section label shows the pick.
        TestSupport.waitFor("not that section", () -> rows(list) == 0);
        pick(home, R.id.ln_ac_section, "1.1 与三角形有关的线段");
        TestSupport.waitFor("that section", () -> rows(list) == 1 && row(list, "三角形的边 练习") != null);
        assertEquals("1.1 与三角形有关的线段", ((TextView) home.findViewById(R.id.tv_ac_section)).getText().toString());

        // Resets the subject so the status filter sees both assignments.
        pick(home, R.id.ln_ac_subject, app.getString(R.string.all_subject));
        // The new-task status matches 601, which is not handed in, and processing matches 602,
        // which is.
        pick(home, R.id.ln_ac_status, app.getString(R.string.status_new_task));
        TestSupport.waitFor("not handed in", () -> rows(list) == 1 && row(list, "三角形的边 练习") != null);
        pick(home, R.id.ln_ac_status, app.getString(R.string.processing));
        TestSupport.waitFor("handed in", () -> rows(list) == 1 && row(list, "古诗默写") != null);

        // a date 200 days back: nothing was assigned in the 90 days before it
        home.findViewById(R.id.btn_ac_calendar).performClick();
        CalendarView calendar = popup().getContentView().findViewById(R.id.cv_vpdp_datePick);
        // CalendarView passes events through its private mDelegate, so its date listener is read
        // by reflection and called as a tap on a day would.
        Object delegate = ReflectionHelpers.getField(calendar, "mDelegate");
        CalendarView.OnDateChangeListener listener = ReflectionHelpers.getField(delegate, "mOnDateChangeListener");
        Calendar day = Calendar.getInstance();
        // Calendar.MONTH is zero-based, the same form onSelectedDayChange expects, so it is passed
        // on unchanged.
        day.add(Calendar.DAY_OF_YEAR, -200);
        listener.onSelectedDayChange(calendar, day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        TestSupport.waitFor("none", () -> rows(list) == 0);
    }

    @Test
    public void downloadsTheQuestionPackageWithProgress() throws Exception {
        CorrectHomeActivity home = openDirect();
        View row = row(home.findViewById(R.id.lv_ac_assignment), "古诗默写");
        download(row);
        // When the download finishes, the progress circle ends at 100 and the download button is
        // gone.
        assertEquals(100, ((com.mirodor.classmate.zuoyeben.ui.widget.CircleProgress) row.findViewById(R.id.cp_vila_download)).getProgress());
        assertEquals(View.GONE, row.findViewById(R.id.ib_vila_download).getVisibility());
        // Question pages land under hupiDir, then user 1001 and assignment 602, in
        // original/602/<questionId>/.
        String dir = AppPaths.hupiDir + "/1001/602/original/602/";
        assertTrue(new File(dir + "6021/6021.html").isFile());
        DataRepository repo = new DataRepository(app);
        // The download also stores the assignment's details and both of its questions in the
        // database.
        assertEquals("古诗默写", repo.findAssignmentDetail("602", "1001").getAssignmentName());
        assertEquals(2, repo.listQuestions("602", "1001").size());
    }

    @Test
    public void opensOnlyOnceTheOwnPaperIsHandedInAndShowsThePapersAndQuestions() throws Exception {
        server.data.find("assignments", "assignmentId", 601).put("markMode", "peer");
        CorrectHomeActivity home = openDirect();
        ListView list = home.findViewById(R.id.lv_ac_assignment);
        TestSupport.waitFor("both", () -> rows(list) == 2);
        View notHandedIn = row(list, "三角形的边 练习");
        download(notHandedIn);
        // 601 is downloaded, but stu1 has not handed in their own paper of it, so Open is refused
        // with a toast and starts nothing.
        notHandedIn.findViewById(R.id.btn_vila_open).performClick();
        TestSupport.waitFor("refusal", () -> app.getString(R.string.please_submit_first).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(home).getNextStartedActivity());

        Thread.sleep(1100); // the open button ignores a tap within a second of the last one
        ChooseActivity choose = openChoose(home);
        assertEquals("古诗默写", text(choose.getWindow().getDecorView(), R.id.tv_ach_asm_info1));
        GridView students = ((PullToRefreshGridView) choose.findViewById(R.id.ach_pull_to_refresh_listview)).c();
        // One handed-in paper of 602 is waiting to be marked, and its grid tile shows the new-come
        // state.
        assertEquals(1, students.getAdapter().getCount());
        assertEquals("王芳", text(students.getChildAt(0), R.id.tv_sl_name));
        assertEquals(app.getString(R.string.show_state_new_come), text(students.getChildAt(0), R.id.tv_sl_info));
        // The new-papers button shows its label followed by the count, here 1.
        assertEquals(app.getString(R.string.new_come) + 1, ((Button) choose.findViewById(R.id.btn_ach_newcome)).getText().toString());
        // The question grid lists both questions of 602.
        assertEquals(2, ((GridView) choose.findViewById(R.id.gw_ach_ques_list)).getAdapter().getCount());
    }

    @Test
    public void switchesModesAndBetweenTheStudentAndQuestionLists() throws Exception {
        ChooseActivity choose = openChoose(openDirect());
        Button switchList = choose.findViewById(R.id.rb_ach_change_stu_ques);
        // The switch shows the question grid, hides the student grid, and relabels itself to offer
        // the student list.
        switchList.performClick();
        assertEquals(View.VISIBLE, choose.findViewById(R.id.gw_ach_ques_list).getVisibility());
        assertEquals(View.GONE, choose.findViewById(R.id.ach_pull_to_refresh_listview).getVisibility());
        assertEquals(app.getString(R.string.change_to_stu_list), switchList.getText().toString());

        // Rectify mode shows the student grid and hides both the list switch and auto-correct.
        choose.findViewById(R.id.rb_ach_rectify).performClick();
        TestSupport.waitFor("rectify", () -> choose.findViewById(R.id.ach_pull_to_refresh_listview).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, switchList.getVisibility());
        assertEquals(View.GONE, choose.findViewById(R.id.btn_ach_autocorrect).getVisibility());
        // the new paper is a first round, so rectify mode has nothing to download
        assertEquals(app.getString(R.string.new_come) + 0, ((Button) choose.findViewById(R.id.btn_ach_newcome)).getText().toString());

        // Check mode relabels the download button to can_download with a count of 1, shows the
        // switch again and hides upload.
        choose.findViewById(R.id.rb_ach_check).performClick();
        TestSupport.waitFor("check", () -> ((Button) choose.findViewById(R.id.btn_ach_newcome)).getText().toString()
                .equals(app.getString(R.string.can_download) + 1));
        assertEquals(View.VISIBLE, switchList.getVisibility());
        assertEquals(View.GONE, choose.findViewById(R.id.btn_ach_unload).getVisibility());

        // Back in correct mode, auto-correct returns and the new-papers count is 1 again.
        choose.findViewById(R.id.rb_ach_correct).performClick();
        TestSupport.waitFor("correct", () -> choose.findViewById(R.id.btn_ach_autocorrect).getVisibility() == View.VISIBLE);
        assertEquals(app.getString(R.string.new_come) + 1, ((Button) choose.findViewById(R.id.btn_ach_newcome)).getText().toString());
    }

    @Test
    public void downloadsTheNewPapersAndConfirmsEachToTheServer() throws Exception {
        ChooseActivity choose = openChoose(openDirect());
        downloadPapers(choose);
        // Confirming the download sets the server's status for 1002's paper of 602 to 5.
        assertEquals(5, paper("1002").getInt("statusId"));
        // The paper's json.ini is saved under the marker's answer folder for student 1002.
        assertTrue(new File(AppPaths.hupiDir + "/1001/602/answer/1002/602/json.ini").isFile());
        DataRepository repo = new DataRepository(app);
        // Locally the paper has status 5 and one row per question, two in all.
        assertEquals("5", repo.findAssignmentInfo("602", "1002").getStatusId());
        assertEquals(2, repo.listQuestionInfos("602", "1002").size());
        // Once downloaded, no new papers are left to count.
        assertEquals(app.getString(R.string.new_come) + 0, ((Button) choose.findViewById(R.id.btn_ach_newcome)).getText().toString());
    }

    @Test
    public void autoCorrectsTheObjectiveAnswers() throws Exception {
        ChooseActivity choose = openChoose(openDirect());
        downloadPapers(choose);
        choose.findViewById(R.id.btn_ach_autocorrect).performClick();
        DataRepository repo = new DataRepository(app);
        // Auto-correction finishes asynchronously, so the test waits for question 6022's corrected
        // flag.
        TestSupport.waitFor("marked", () -> "1".equals(answer(repo, "6022").getCorrected()));
        // "AC" against "AC" scores the whole 40; the subjective answer waits for its marker
        assertEquals(40.0, Double.parseDouble(answer(repo, "6022").getStudentScore()), 0.001);
        // The subjective 6021 stays uncorrected ("0") and the paper keeps status 5.
        assertEquals("0", answer(repo, "6021").getCorrected());
        assertEquals("5", repo.findAssignmentInfo("602", "1002").getStatusId());
    }

    @Test
    public void opensOnePaperOrOneQuestionInCorrectActivityThroughTheSession() throws Exception {
        ChooseActivity choose = openChoose(openDirect());
        downloadPapers(choose);
        GridView students = ((PullToRefreshGridView) choose.findViewById(R.id.ach_pull_to_refresh_listview)).c();
        // Tapping the first student opens CorrectActivity. The choice is handed over through
        // UserSession, as the checks below read it from there.
        students.performItemClick(students.getChildAt(0), 0, 0);
        Intent next = startedBy(choose);
        assertEquals(CorrectActivity.class.getName(), next.getComponent().getClassName());
        UserSession session = UserSession.getInstance();
        assertEquals("602", session.getHomework().getAssignmentId());
        assertEquals("1002", session.getSavedStudentId());
        assertEquals("6021", session.getSavedQuestionId());
        // Opening from the student grid gives student index 0 and view mode 0. Opening from the
        // question grid below gives view mode 1.
        assertEquals(0, session.getSavedStudentIndex());
        assertEquals(0, session.getSavedViewMode());
        assertEquals("0", session.getCorrectMode());
        assertEquals("王芳", session.getStudents().get(0).getStudentName());
        View paper = Robolectric.buildActivity(CorrectActivity.class, next).setup().get().getWindow().getDecorView();
        // The paper screen built from the intent shows the student's name in one of its two info
        // lines.
        assertTrue((text(paper, R.id.tv_ac_info1) + text(paper, R.id.tv_ac_info2)).contains("王芳"));

        choose.findViewById(R.id.rb_ach_change_stu_ques).performClick();
        GridView questions = choose.findViewById(R.id.gw_ach_ques_list);
        // Lets the question grid create its children before one is clicked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Clicks position 1, question 6022, which sets the saved question index to 1 while the
        // student stays 1002.
        questions.performItemClick(questions.getChildAt(1), 1, 1);
        startedBy(choose);
        assertEquals("6022", session.getSavedQuestionId());
        assertEquals(1, session.getSavedQuestionIndex());
        assertEquals("1002", session.getSavedStudentId());
        assertEquals(1, session.getSavedViewMode());
        assertEquals(2, session.getQuestions().size());
    }

    @Test
    public void uploadsTheMarkedPapersWhichAreSentBack() throws Exception {
        ChooseActivity choose = openChoose(openDirect());
        downloadPapers(choose);
        choose.findViewById(R.id.btn_ach_autocorrect).performClick();
        DataRepository repo = new DataRepository(app);
        TestSupport.waitFor("auto-marked", () -> "1".equals(answer(repo, "6022").getCorrected()));
        // Writes what CorrectActivity saves: 50 points on 6021, needCorrect 1 and a remark, then
        // status 7 on the paper.
        markInCorrectActivity(repo, "6021", "50", "1", "请背熟第三句");

        // back from CorrectActivity, the list is loaded again
        ChooseActivity again = Robolectric.buildActivity(ChooseActivity.class, choose.getIntent()).setup().get();
        Button upload = again.findViewById(R.id.btn_ach_unload);
        // The paper set to status 7 is counted as one waiting for upload.
        TestSupport.waitFor("one to upload", () -> upload.getText().toString().equals(app.getString(R.string.wait_for_upload) + 1));
        // the server cannot be reached: the upload fails, and it can be sent again
        String serverUrl = MyApplication.getServerUrl();
        MyApplication.setServerUrl("http://127.0.0.1:1");
        upload.performClick();
        // The confirmation dialog's OK starts the upload.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_vduc_ok).performClick();
        TestSupport.waitFor("failed", () -> app.getString(R.string.submit_failed).equals(ShadowToast.getTextOfLatestToast()));
        MyApplication.setServerUrl(serverUrl);
        // the refresh after the upload is skipped within a second of the screen's last guarded load
        Thread.sleep(1100);
        upload.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_vduc_ok).performClick();
        // With a question flagged for correcting, the paper ends at server status 8, sent back.
        TestSupport.waitFor("sent back", () -> paper("1002").optInt("statusId") == 8);
        TestSupport.waitFor("succeeded", () -> app.getString(R.string.submit_succeed).equals(ShadowToast.getTextOfLatestToast()));
        // then the papers are loaded again: this one shows as sent back
        GridView students = ((PullToRefreshGridView) again.findViewById(R.id.ach_pull_to_refresh_listview)).c();
        // The reloaded grid has the single paper, and its tile shows the sent-back state.
        TestSupport.waitFor("shown as sent back", () -> students.getChildCount() == 1 && again.getString(R.string.show_state_send_back)
                .equals(text(students.getChildAt(0), R.id.tv_sl_info)));
        assertEquals("8", repo.findAssignmentInfo("602", "1002").getStatusId());
        // The server holds two mark rows for student 1002, one per question of 602.
        List<JSONObject> marks = server.data.where("marks", "stuId", 1002);
        assertEquals(2, marks.size());
        JSONObject handedIn = null;
        // The handed-in answer of 6021 must carry the marker's score, flag and remark; if the loop
        // finds none, the checks below fail with an exception.
        for (JSONObject row : server.data.where("answers", "userId", 1002)) {
            if (row.optInt("questionId") == 6021) {
                handedIn = row;
            }
        }
        assertEquals("50", handedIn.getString("studentScore"));
        assertEquals("1", handedIn.getString("needCorrect"));
        assertEquals("请背熟第三句", handedIn.getString("remark"));
    }

    @Test
    public void showsTheStatisticsPageOfTheServer() throws Exception {
        ChooseActivity choose = openChoose(openDirect());
        Thread.sleep(1100); // the button ignores a tap within a second of the last one
        // The statistics button opens the server's teacher statistics page for assignment 602 and
        // teacher 1001.
        choose.findViewById(R.id.btn_ach_see_tj).performClick();
        Intent web = startedBy(choose);
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        String url = web.getStringExtra("url");
        assertTrue(url, url.startsWith(server.url() + "/cloudmate/teacherassignmentstatisticsaction?"));
        assertTrue(url, url.contains("asmId=602") && url.contains("teaId=1001"));
        // The page fetched directly must name the assignment and the marked student.
        String page = TestSupport.get(url);
        assertTrue(page, page.contains("古诗默写") && page.contains("王芳"));
    }

    @Test
    public void leftMenuSettingsLogOutBackKeyAndARefusedToken() throws Exception {
        CorrectHomeActivity home = openFromHome();
        Thread.sleep(1100);
        // The left menu's homework entry starts HomeActivity and finishes the marking home.
        home.findViewById(R.id.iv_ach_switch).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_lm_zyb).performClick();
        assertEquals(HomeActivity.class.getName(), startedBy(home).getComponent().getClassName());
        assertTrue(home.isFinishing());

        CorrectHomeActivity second = openDirect();
        Thread.sleep(1100);
        // Each menu tap is preceded by a real wait past the tap guard. Settings opens
        // SettingsPrefActivity.
        second.findViewById(R.id.ln_ac_settings).performClick();
        assertEquals(SettingsPrefActivity.class.getName(), startedBy(second).getComponent().getClassName());
        Thread.sleep(1100);
        // Logging out opens the login screen and stores an empty defaultPassword.
        second.findViewById(R.id.ln_ac_logout).performClick();
        assertEquals(LoginActivity.class.getName(), startedBy(second).getComponent().getClassName());
        assertEquals("", PreferenceManager.getDefaultSharedPreferences(app).getString("defaultPassword", null));

        CorrectHomeActivity third = openDirect();
        // The back key only shows an exit dialog; the screen finishes once the confirm entry is
        // clicked.
        TestSupport.pressBack(third);
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        assertFalse(third.isFinishing());
        clickText(exit.getWindow().getDecorView(), app.getString(R.string.confirm));
        assertTrue(third.isFinishing());

        // With the token revoked, a new marking home's load is refused, and the screen starts the
        // login and finishes.
        server.data.revoke(UserSession.getInstance().getTokenId());
        CorrectHomeActivity refused = Robolectric.buildActivity(CorrectHomeActivity.class).setup().get();
        TestSupport.waitFor("log out", () -> shadowOf(refused).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), startedBy(refused).getComponent().getClassName());
        assertTrue(refused.isFinishing());
    }

    // ---- what the jobs rest on: offline, an unreachable server and a refused token
    @Test
    public void offlineAnUnreachableServerAndARefusedTokenOnThePapersScreen() throws Exception {
        ChooseActivity choose = openChoose(openDirect());
        // Offline, the new-papers and upload buttons only show their offline toasts.
        UserSession.getInstance().setOffline(true);
        choose.findViewById(R.id.btn_ach_newcome).performClick();
        assertEquals(app.getString(R.string.offline_download), ShadowToast.getTextOfLatestToast());
        choose.findViewById(R.id.btn_ach_unload).performClick();
        assertEquals(app.getString(R.string.offline_can_not_upload), ShadowToast.getTextOfLatestToast());
        UserSession.getInstance().setOffline(false);

        String serverUrl = MyApplication.getServerUrl();
        // An unreachable server makes a new marking home's load fail with the connect_error toast.
        // The address is restored afterwards.
        MyApplication.setServerUrl("http://127.0.0.1:1");
        Robolectric.buildActivity(CorrectHomeActivity.class).setup();
        TestSupport.waitFor("connect error", () -> app.getString(R.string.connect_error).equals(ShadowToast.getTextOfLatestToast()));
        MyApplication.setServerUrl(serverUrl);

        // the server forgets the token: pulling the papers down reloads them and logs out
        server.data.revoke(UserSession.getInstance().getTokenId());
        PullToRefreshGridView grid = choose.findViewById(R.id.ach_pull_to_refresh_listview);
        // A drag from y 10 to y 600 over 20 ms is a pull-down on the grid, which reloads the
        // papers with the revoked token.
        long t = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 10, 600, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 10, 600, 0));
        assertEquals(LoginActivity.class.getName(), startedBy(choose).getComponent().getClassName());
        // The refused reload logs out: the login screen opens, the stored password is emptied and
        // the papers screen finishes.
        assertEquals("", PreferenceManager.getDefaultSharedPreferences(app).getString("defaultPassword", null));
        assertTrue(choose.isFinishing());
    }

    // ---- helpers

    /** CorrectHomeActivity as the other homes' menus start it, with its list loaded. */
    private CorrectHomeActivity openDirect() {
        // Built from an explicit intent with no extras, and returned only after the list has at
        // least one row.
        CorrectHomeActivity home = Robolectric.buildActivity(CorrectHomeActivity.class,
                new Intent(app, CorrectHomeActivity.class)).setup().get();
        ListView list = home.findViewById(R.id.lv_ac_assignment);
        TestSupport.waitFor("the list", () -> rows(list) > 0);
        return home;
    }

    /** The student's home, its profile loaded, then its left menu's "correct" entry. */
    private CorrectHomeActivity openFromHome() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, toHome).setup().get();
        // The left menu is opened only once the profile has filled the session's subjects.
        TestSupport.waitFor("profile", () -> !UserSession.getInstance().getSubjects().isEmpty());
        home.findViewById(R.id.iv_ah_switch).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_lm_correct).performClick();
        // The intent the menu entry started is used to build the marking home, so its extras come
        // from HomeActivity.
        Intent next = startedBy(home);
        CorrectHomeActivity marking = Robolectric.buildActivity(CorrectHomeActivity.class, next).setup().get();
        ListView list = marking.findViewById(R.id.lv_ac_assignment);
        TestSupport.waitFor("the list", () -> rows(list) > 0);
        return marking;
    }

    /** Downloads 602's questions on its row and opens it: ChooseActivity with its papers loaded. */
    private ChooseActivity openChoose(CorrectHomeActivity home) throws Exception {
        View row = row(home.findViewById(R.id.lv_ac_assignment), "古诗默写");
        download(row);
        row.findViewById(R.id.btn_vila_open).performClick();
        Intent next = startedBy(home);
        // The assignment id is passed as the string extra assignmentId.
        assertEquals("602", next.getStringExtra("assignmentId"));
        ChooseActivity choose = Robolectric.buildActivity(ChooseActivity.class, next).setup().get();
        // Returns once the student grid's adapter has at least one paper, and after the looper is
        // idled so the grid's children exist.
        TestSupport.waitFor("papers", () -> ((PullToRefreshGridView) choose.findViewById(R.id.ach_pull_to_refresh_listview))
                .c().getAdapter().getCount() > 0);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return choose;
    }

    /** The new-papers dialog, all chosen, OK: every paper is downloaded. */
    private void downloadPapers(ChooseActivity choose) {
        choose.findViewById(R.id.btn_ach_newcome).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog lists one entry, and all entries start chosen, so OK downloads every paper.
        assertEquals(1, ((ListView) dialog.findViewById(R.id.lv_vddc_class)).getAdapter().getCount());
        dialog.findViewById(R.id.btn_vddc_ok).performClick();
        // The download is done when 1002's paper is in the database and the progress line is gone.
        TestSupport.waitFor("downloaded", () -> new DataRepository(app).findAssignmentInfo("602", "1002") != null
                && choose.findViewById(R.id.tv_ach_progressInfo).getVisibility() == View.GONE);
    }

    /** What CorrectActivity stores when the marker scores one answer and finishes the paper. */
    private void markInCorrectActivity(DataRepository repo, String questionId, String score, String needCorrect, String remark) {
        QuestionInfo info = answer(repo, questionId);
        info.setStudentScore(score);
        info.setNeedCorrect(needCorrect);
        info.setRemark(remark);
        // Marks the answer as corrected with "1", the same flag auto-correction sets.
        info.setCorrected("1");
        repo.updateQuestionInfo(questionId, "602", "1002", info.toContentValues());
        AssignmentInfo group = repo.findAssignmentInfo("602", "1002");
        // Status 7 on the paper is what makes it count as waiting for upload.
        group.setStatusId("7");
        repo.updateAssignmentInfo(group.toContentValues(), "602", "1002");
    }

    private static QuestionInfo answer(DataRepository repo, String questionId) {
        // Returns the stored answer of one question of 1002's paper of 602, or null.
        for (QuestionInfo info : repo.listQuestionInfos("602", "1002")) {
            if (info.getQuestionId().equals(questionId)) {
                return info;
            }
        }
        return null;
    }

    private JSONObject paper(String stuId) {
        // Scans the server's papers of 602 for the user id, compared as a string, and returns the
        // first match or null.
        for (JSONObject row : server.data.where("studentAssignments", "assignmentId", 602)) {
            if (row.optString("userId").equals(stuId)) {
                return row;
            }
        }
        return null;
    }

    private static void download(View row) {
        row.findViewById(R.id.ib_vila_download).performClick();
        // The Open button becomes visible once the row's download has finished.
        TestSupport.waitFor("downloaded", () -> row.findViewById(R.id.btn_vila_open).getVisibility() == View.VISIBLE);
    }

    private static int rows(ListView list) {
        Adapter adapter = list.getAdapter();
        // Counts adapter items without header and footer views, and gives 0 before any adapter is
        // set.
        return adapter == null ? 0 : adapter.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** The shown row whose name is the given one, or null. */
    private static View row(ListView list, String name) {
        // Idles the looper so pending updates reach the list. Only attached children are scanned,
        // matched by the text of their name label.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            TextView label = child.findViewById(R.id.tv_vila_name);
            if (label != null && name.equals(label.getText().toString())) {
                return child;
            }
        }
        return null;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private PopupWindow popup() {
        // The newest pop-up the application shadow recorded, which is the filter or calendar
        // opened just before.
        return shadowOf(app).getLatestPopupWindow();
    }

    /** Opens a filter's pop-up and taps the entry with that label. */
    private void pick(Activity activity, int filterId, String label) {
        activity.findViewById(filterId).performClick();
        ListView items = popup().getContentView().findViewById(R.id.lv_vpl_itemList);
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            // Each entry is made with getView to read its label, either the view itself or its
            // android.R.id.text1 child.
            View item = items.getAdapter().getView(i, null, items);
            TextView text = item instanceof TextView ? (TextView) item : item.findViewById(android.R.id.text1);
            if (label.equals(text.getText().toString())) {
                // Clicks the entry, then idles the looper so the filter's reload is posted before
                // the caller waits.
                items.performItemClick(item, i, i);
                shadowOf(android.os.Looper.getMainLooper()).idle();
                return;
            }
        }
        // Fails with the label when no entry matches.
        throw new AssertionError("no entry " + label);
    }
    private static Intent startedBy(Activity activity) {
        // Polls until some activity was started, then takes it, so each call consumes one started
        // intent.
        TestSupport.waitFor("next screen", () -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    private static void clickText(View root, String label) {
        // Walks the view tree depth first and clicks every TextView whose text equals the label.
        if (root instanceof TextView && label.equals(((TextView) root).getText().toString())) {
            root.performClick();
            return;
        }
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                clickText(group.getChildAt(i), label);
            }
        }
    }
}
