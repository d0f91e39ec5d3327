/*
 * Robolectric tests of the student home screen, HomeActivity, after stu1 of class 301 logs in,
 * against a stub server started for each test. They cover the profile in the session and the
 * database, and its reload through SplashActivity. They cover the assignment list from the server
 * or the database with pull reloads, and the subject, textbook, chapter, section, status, date,
 * study mode and class filters. They also cover the row dialog, downloads with progress and
 * failure, opening an assignment by its time window, the left menu, back key and logout, and a
 * refused token. The helpers share the home and list fields that openHome sets, and compare the
 * list as a set of assignment names read from each row's tag.
 */
package com.mirodor.classmate.zuoyeben.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CalendarView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mirodor.classmate.zuoyeben.R;
import com.mirodor.classmate.zuoyeben.TestSupport;
import com.mirodor.classmate.zuoyeben.UserSession;
import com.mirodor.classmate.zuoyeben.common.AppUtils;
import com.mirodor.classmate.zuoyeben.common.MyApplication;
import com.mirodor.classmate.zuoyeben.database.DataRepository;
import com.mirodor.classmate.zuoyeben.model.ClassInfo;
import com.mirodor.classmate.zuoyeben.model.Homework;
import com.mirodor.classmate.zuoyeben.model.QuestionSummary;
import com.mirodor.classmate.zuoyeben.stubs.SchoolServer;
import com.mirodor.classmate.zuoyeben.ui.CorrectHomeActivity;
import com.mirodor.classmate.zuoyeben.ui.ECHomeActivity;
import com.mirodor.classmate.zuoyeben.ui.HomeActivity;
import com.mirodor.classmate.zuoyeben.ui.NBHomeActivity;
import com.mirodor.classmate.zuoyeben.ui.SplashActivity;
import com.mirodor.classmate.zuoyeben.ui.answer.AnswerActivity;
import com.mirodor.classmate.zuoyeben.ui.answer.PromptActivity;
import com.mirodor.classmate.zuoyeben.ui.answer.correct.CorrectInfoActivity;
import com.mirodor.classmate.zuoyeben.ui.login.LoginActivity;
import com.mirodor.classmate.zuoyeben.ui.settings.SettingsPrefActivity;
import com.mirodor.classmate.zuoyeben.ui.widget.CircleProgress;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** The jobs of issue 4, on the student home that the login opens (stu1 of class 301). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp")
public class HomeJobsTest {
    /**
     * Assignment names as the server lists them, one per assignment id 601 to 606; rows and
     * filters are matched by these names.
     */
    private static final String A601 = "三角形的边 练习";
    private static final String A602 = "古诗默写";
    private static final String A603 = "全等三角形 测验";
    private static final String A604 = "Unit 1 单词自学";
    private static final String A605 = "二次根式 预习";
    private static final String A606 = "三角形的角 旧作业";

    private SchoolServer server;
    /**
     * Set by openHome, or by a test itself, before any helper reads them.
     */
    private HomeActivity home;
    private ListView list;

    @Before
    public void setUp() {
        // The tests use the home activity as their context, so only the server is kept.
        server = TestSupport.start();
    }

    @Test
    public void profileLandsInSessionAndDatabaseAndComesBackFromIt() {
        openHome();
        UserSession session = UserSession.getInstance();
        // The session lists the two classes in this order, 301 first.
        assertEquals(Arrays.asList("301", "-10001"), classIds(session.getClasses()));
        assertEquals(3, session.getTeachers().size());
        assertEquals(3, session.getSubjects().size());
        assertEquals(4, session.getTextbooks().size());
        assertEquals(5, session.getChapters().size());
        assertEquals(6, session.getSections().size());
        // The same profile, read back from the database for user 1001.
        DataRepository store = new DataRepository(home);
        assertEquals(Arrays.asList("301", "-10001"), classIds(store.listClassInfos("1001")));
        assertEquals(3, store.listSubjects("1001").size());
        assertEquals(4, store.listTextbooks("1001").size());
        assertEquals(5, store.listChapters("1001").size());
        assertEquals(6, store.listSections("1001").size());
        // the subject filter offers "all" and the three subjects
        home.findViewById(R.id.ln_ah_subject).performClick();
        assertEquals(4, popupList().getAdapter().getCount());

        // the app starts again with the saved token: the profile comes from the database
        session.resetData();
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // A saved token sends the splash screen straight to home, not to login.
        assertEquals(HomeActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertEquals(Arrays.asList("301", "-10001"), classIds(session.getClasses()));
        assertEquals(3, session.getSubjects().size());
        assertEquals(6, session.getSections().size());
    }

    @Test
    public void listComesFromServerOrDatabaseAndPullReloads() throws Exception {
        openHome();
        // the server withdraws one assignment: pulling the list down shows that
        JSONArray given = server.data.table("studentAssignments");
        for (int i = given.length() - 1; i >= 0; i--) {
            JSONObject row = given.getJSONObject(i);
            if (row.getInt("userId") == 1001 && row.getInt("assignmentId") == 605) {
                given.remove(i);
            }
        }
        TestSupport.pull(list);
        waitForList(A601, A602, A603, A604);

        // Downloaded first, so it is the one assignment the database holds once offline.
        download(A603);
        // offline the list holds what the database keeps: the downloaded assignment
        UserSession.getInstance().setOffline(true);
        TestSupport.pull(list);
        waitForList(A603);
    }

    @Test
    public void filtersNarrowTheListAndTheClassIsKept() throws Exception {
        openHome();
        // The subject's name is read from the stub's data; pick matches a prefix of it.
        pick(R.id.ln_ah_subject, subjectName(1));
        waitForList(A601, A603, A605);
        pick(R.id.ln_ah_schema, "数学 八年级上册");
        waitForList(A601, A603);
        pick(R.id.ln_ah_chapter, "第一章");
        waitForList(A601);
        pick(R.id.ln_ah_section, "1.2");
        // No names, so it waits for an empty list.
        waitForList();
        // Choosing all subjects must also drop the textbook, chapter and section choices, since
        // the status filter alone then leaves A603.
        pick(R.id.ln_ah_subject, home.getString(R.string.all_subject));
        pick(R.id.ln_ah_status, home.getString(R.string.has_finished));
        waitForList(A603);
        pick(R.id.ln_ah_status, home.getString(R.string.all_status));
        waitForList(A601, A602, A603, A604, A605);

        // a day four months ago: the 90 days before it hold only the old assignment
        home.findViewById(R.id.btn_ah_calendar).performClick();
        CalendarView calendar = latestPopup().getContentView().findViewById(R.id.cv_vpdp_datePick);
        // 110 days in milliseconds is 9,504,000,000, past the int range, so the product starts
        // with a long.
        tapDay(calendar, System.currentTimeMillis() - 110L * 24 * 3600 * 1000);
        waitForList(A606);
        // Picking today brings back the five current assignments.
        tapDay(calendar, System.currentTimeMillis());
        waitForList(A601, A602, A603, A604, A605);

        // study mode: independent study, then school homework in class 301
        choose(R.id.btn_ah_stduyModeChoice, R.id.lv_vdsmc_study_mode, home.getString(R.string.study_mode_independent));
        waitForList(A604);
        choose(R.id.btn_ah_stduyModeChoice, R.id.lv_vdsmc_study_mode, home.getString(R.string.study_mode_school));
        waitForList(A601, A602, A603, A605);
        // The class button is shown in school mode.
        assertEquals(View.VISIBLE, home.findViewById(R.id.btn_ah_classChoice).getVisibility());
        choose(R.id.btn_ah_classChoice, R.id.lv_vdcc_class, "初二(1)班");
        waitForList(A601, A602, A603, A605);

        assertEquals("301", UserSession.getInstance().getSelectedClass().getClassId());
        for (ClassInfo stored : new DataRepository(home).listClassInfos("1001")) {
            // Each stored class is the default exactly when its id is 301, so only that one is
            // marked.
            assertEquals(stored.getClassId().equals("301"), stored.isDefault());
        }
        // A new home screen built without an intent shows the class kept as default.
        HomeActivity again = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertEquals("初二(1)班", ((TextView) again.findViewById(R.id.btn_ah_classChoice)).getText().toString());
    }

    @Test
    public void rowTapShowsTheAssignmentInfoWithOpenOrDownload() {
        openHome();
        Dialog info = tapRow(A601);
        assertEquals(A601, text(info, R.id.tv_vdai_name));
        // The limit is 45 minutes, the same as the 2700 seconds the open test reads from the
        // intent.
        assertTrue(text(info, R.id.tv_vdai_limitTime).startsWith("45"));
        JSONObject a601 = assignment(601);
        // The server's times are in seconds; appending three zeros turns a value s into the text
        // of s × 1000 milliseconds, which formatTimestamp takes.
        assertEquals(AppUtils.formatTimestamp(a601.optString("startTime") + "000"), text(info, R.id.tv_vdai_startTime));
        assertEquals(AppUtils.formatTimestamp(a601.optString("finishTime") + "000"), text(info, R.id.tv_vdai_finishTime));
        assertEquals(View.VISIBLE, info.findViewById(R.id.ln_vdai_download).getVisibility());
        assertEquals(View.GONE, info.findViewById(R.id.ln_vdai_open).getVisibility());

        Dialog other = tapRow(A604);
        // An assignment with no limit or finish time shows the not_set text for both.
        assertEquals(home.getString(R.string.not_set), text(other, R.id.tv_vdai_limitTime));
        assertEquals(home.getString(R.string.not_set), text(other, R.id.tv_vdai_finishTime));

        // downloading from the dialog: afterwards it offers open
        tapRow(A601).findViewById(R.id.ln_vdai_download).performClick();
        TestSupport.waitFor("the download", () -> row(A601).findViewById(R.id.btn_vila_open).getVisibility() == View.VISIBLE);
        info = tapRow(A601);
        assertEquals(View.VISIBLE, info.findViewById(R.id.ln_vdai_open).getVisibility());
        assertEquals(View.GONE, info.findViewById(R.id.ln_vdai_download).getVisibility());
    }

    @Test
    public void downloadFetchesQuestionsAndHandedInAnswersWithProgress() throws Exception {
        openHome();
        View row = row(A602);
        // Pending main-thread work runs first, so the row is settled before the tap.
        shadowOf(Looper.getMainLooper()).idle();
        row.findViewById(R.id.ib_vila_download).performClick();
        final DataRepository store = new DataRepository(home);
        // the download runs on its own thread; its progress messages wait for the screen
        long end = System.currentTimeMillis() + 20000;
        while (store.findAssignment("602", "1001", "301") == null || !MyApplication.getItems().isEmpty()) {
            assertTrue("download did not finish", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
        // The queued messages then run one at a time: the first shows the progress ring and hides
        // download, the second raises the progress, and idle runs the rest up to the open button.
        shadowOf(Looper.getMainLooper()).runOneTask();
        CircleProgress progress = row.findViewById(R.id.cp_vila_download);
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.ib_vila_download).getVisibility());
        shadowOf(Looper.getMainLooper()).runOneTask();
        assertTrue(progress.getProgress() > 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, row(A602).findViewById(R.id.btn_vila_open).getVisibility());

        Homework stored = store.findAssignment("602", "1001", "301");
        // After a download the stored status id is "4".
        assertEquals("4", stored.getStatusId());
        List<QuestionSummary> questions = store.listQuestionSummaries("602", "1001");
        assertEquals(2, questions.size());
        for (QuestionSummary q : questions) {
            // Only question 6022 has a handed-in objective answer, "AB"; the others have none.
            assertEquals(q.getQuestionId().equals("6022") ? "AB" : "", q.getStudentObjAnswer());
        }
        // The question pages land under the original-answer path and the answer images under the
        // answer path, each in a 602 folder; json.ini is not kept.
        String original = AppUtils.getOriginalAnswerPath("1001", "602") + "/602/";
        String answers = AppUtils.getAnswerPath("1001", "602") + "/602/";
        assertTrue(new File(original + "6021/6021.html").exists());
        assertTrue(new File(answers + "6022_a.kdl").exists());
        assertFalse(new File(answers + "json.ini").exists());
    }

    @Test
    public void openChecksTheTimeWindowThenPromptsAnswersOrShowsTheMarks() throws Exception {
        openHome();
        download(A605);
        download(A601);
        download(A603);

        // A605's answer time has not begun, so the tap gives a toast and no new screen.
        row(A605).findViewById(R.id.btn_vila_open).performClick();
        assertEquals(home.getString(R.string.answer_time_is_not_up), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(home).getNextStartedActivity());

        // The open buttons guard against quick repeat taps by the wall clock, so a real 1.1 s
        // passes between opens.
        pause();
        row(A601).findViewById(R.id.btn_vila_open).performClick();
        Intent prompt = shadowOf(home).getNextStartedActivity();
        assertEquals(PromptActivity.class.getName(), prompt.getComponent().getClassName());
        assertEquals("601", prompt.getStringExtra("assignmentId"));
        assertEquals("301", prompt.getStringExtra("classId"));
        // answerTime is in seconds, 45 × 60 = 2700; the default of -1 tells a missing mode apart
        // from mode 0.
        assertEquals(45 * 60, prompt.getIntExtra("answerTime", 0));
        assertEquals(0, prompt.getIntExtra("mode", -1));
        PromptActivity promptScreen = Robolectric.buildActivity(PromptActivity.class, prompt).setup().get();
        // The prompt's button passes the same assignment, time and mode on to the answer screen.
        promptScreen.findViewById(R.id.btn_ap_known).performClick();
        Intent answer = shadowOf(promptScreen).getNextStartedActivity();
        assertEquals(AnswerActivity.class.getName(), answer.getComponent().getClassName());
        assertEquals("601", answer.getStringExtra("assignmentId"));
        assertEquals(45 * 60, answer.getIntExtra("answerTime", 0));
        assertEquals(0, answer.getIntExtra("mode", -1));

        pause();
        // A finished assignment opens its marks rather than the prompt.
        row(A603).findViewById(R.id.btn_vila_open).performClick();
        Intent marked = shadowOf(home).getNextStartedActivity();
        assertEquals(CorrectInfoActivity.class.getName(), marked.getComponent().getClassName());
        assertEquals("603", marked.getStringExtra("assignmentId"));
        assertEquals("301", marked.getStringExtra("classId"));
    }

    @Test
    public void leftMenuSettingsLogoutAndBack() throws Exception {
        openHome();
        home.findViewById(R.id.iv_ah_switch).performClick();
        Dialog menu = ShadowDialog.getLatestDialog();
        assertTrue(menu.isShowing());
        // The homework item is the current screen, so it closes the menu and starts nothing.
        menu.findViewById(R.id.btn_lm_zyb).performClick();
        assertFalse(menu.isShowing());
        assertNull(shadowOf(home).getNextStartedActivity());
        // The same dialog object serves the other items without being reopened; each tap starts
        // its screen, which is read right after it, and the last one leaves home finishing.
        menu.findViewById(R.id.btn_lm_ctb).performClick();
        assertEquals(ECHomeActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        menu.findViewById(R.id.btn_lm_bjb).performClick();
        assertEquals(NBHomeActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        menu.findViewById(R.id.btn_lm_correct).performClick();
        assertEquals(CorrectHomeActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertTrue(home.isFinishing());

        // openHome replaces the home and list fields, so later helpers act on the new screen.
        openHome();
        TestSupport.pressBack(home);
        Dialog exit = ShadowDialog.getLatestDialog();
        assertEquals(home.getString(R.string.assignment_exit_info), text(exit, R.id.message));
        // Cancel keeps the screen; a back key through onKeyDown asks again, and the positive
        // button finishes it.
        exit.findViewById(R.id.negativeButton).performClick();
        assertFalse(exit.isShowing());
        assertFalse(home.isFinishing());
        home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        assertTrue(home.isFinishing());

        openHome();
        home.findViewById(R.id.ln_ah_settings).performClick();
        assertEquals(SettingsPrefActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        // The logout button also needs real time to pass after the last tap.
        pause();
        home.findViewById(R.id.ln_ah_logout).performClick();
        Intent login = shadowOf(home).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // Logout clears the saved password, the token and the session's login.
        assertEquals("", AppUtils.getPreferenceString(home, "defaultPassword"));
        assertEquals("", AppUtils.getPreferenceString(home, "tokenId"));
        assertFalse(UserSession.getInstance().isLoggedIn());
        assertTrue(home.isFinishing());
    }

    @Test
    public void refusedTokenLogsOutToLogin() throws Exception {
        Intent intent = TestSupport.login("stu1", "pass1");
        // The token is revoked on the stub before the home screen is built, so its first request
        // is refused.
        server.data.revoke(UserSession.getInstance().getTokenId());
        home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        // Waits until the screen has started another one, the login.
        TestSupport.waitFor("the logout", () -> shadowOf(home).peekNextStartedActivity() != null);
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("HomeActivity", next.getStringExtra("TargetActivityName"));
        assertEquals(home.getString(R.string.be_logout_msg), ShadowToast.getTextOfLatestToast());
        assertFalse(UserSession.getInstance().isLoggedIn());
        assertTrue(home.isFinishing());

        // the saved account logs in again by itself, with a token that the server takes
        Thread.sleep(1100); // the login's one-second guard against a second tap
        // The login screen built from that intent logs the saved account in again, and the server
        // maps the new token to user 1001.
        Activity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        TestSupport.waitFor("home", () -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(HomeActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertEquals("1001", server.data.userForToken(UserSession.getInstance().getTokenId()));
    }

    // ---- the error paths and branches that the jobs rest on

    @Test
    public void listFallsBackToTheDatabaseWhenTheServerCannotAnswer() {
        openHome();
        download(A603);
        // Pointing the app at a path the stub does not serve makes the reload fail; the screen
        // shows connect_error and lists what the database holds, the downloaded A603.
        MyApplication.setServerUrl(server.url() + "/gone");
        TestSupport.pull(list);
        TestSupport.waitFor("the error", () -> home.getString(R.string.connect_error).equals(ShadowToast.getTextOfLatestToast()));
        waitForList(A603);
    }

    @Test
    public void failedDownloadSaysSoAndOffersTheDownloadAgain() throws Exception {
        openHome();
        JSONArray answers = server.data.table("answers");
        // Removing user 1001's handed-in answers for 602 makes its download fail; the loop runs
        // backwards for the same reason as above.
        for (int i = answers.length() - 1; i >= 0; i--) {
            if (answers.getJSONObject(i).getInt("userId") == 1001 && answers.getJSONObject(i).getInt("assignmentId") == 602) {
                answers.remove(i);
            }
        }
        row(A602).findViewById(R.id.ib_vila_download).performClick();
        // The toast is the assignment's name followed by the load_failed text.
        String failed = A602 + home.getString(R.string.load_failed);
        TestSupport.waitFor("the failure", () -> failed.equals(ShadowToast.getTextOfLatestToast()));
        View row = row(A602);
        assertEquals(View.VISIBLE, row.findViewById(R.id.ib_vila_download).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.btn_vila_open).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.cp_vila_download).getVisibility());
        // A failed download stores no assignment and puts the row back to download.
        assertNull(new DataRepository(home).findAssignment("602", "1001", "301"));
    }

    @Test
    public void independentStudyWithoutAnIndependentClassSaysSo() {
        // stu2 gets four assignments, without A604.
        home = Robolectric.buildActivity(HomeActivity.class, TestSupport.login("stu2", "pass2")).setup().get();
        list = home.findViewById(R.id.lv_ah_assignment);
        waitForList(A601, A602, A603, A605);
        // stu2 has no independent class, so independent mode is refused: a toast, no selected
        // class, and the same list.
        choose(R.id.btn_ah_stduyModeChoice, R.id.lv_vdsmc_study_mode, home.getString(R.string.study_mode_independent));
        assertEquals(home.getString(R.string.can_not_use_independent_mode_prompt), ShadowToast.getTextOfLatestToast());
        assertNull(UserSession.getInstance().getSelectedClass());
        waitForList(A601, A602, A603, A605);
    }

    // ---- helpers: a user's gestures and what the screen shows

    private static void pause() {
        // A real 1.1 s sleep; an interrupt fails the test.
        try {
            Thread.sleep(1100);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Sets the shared fields for stu1 and waits for the profile's subjects and the default list of
     * five, in which A606 does not appear.
     */
    private void openHome() {
        home = Robolectric.buildActivity(HomeActivity.class, TestSupport.login("stu1", "pass1")).setup().get();
        list = home.findViewById(R.id.lv_ah_assignment);
        TestSupport.waitFor("the profile", () -> !UserSession.getInstance().getSubjects().isEmpty());
        waitForList(A601, A602, A603, A604, A605);
    }

    /**
     * The adapter is a HeaderViewListAdapter, so the wrapped one is read; each row view is built
     * fresh, with no view to reuse, just to read the Homework in its tag. As a set, order and
     * duplicates are ignored.
     */
    private Set<String> shown() {
        Set<String> names = new HashSet<String>();
        ListAdapter adapter = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            names.add(((Homework) adapter.getView(i, null, list).getTag(R.id.tv_vila_name)).getAssignmentName());
        }
        return names;
    }

    private void waitForList(String... names) {
        // Compared as sets, so the order of the list does not matter.
        final Set<String> wanted = new HashSet<String>(Arrays.asList(names));
        TestSupport.waitFor("the list " + wanted, () -> shown().equals(wanted));
    }

    /** The row of an assignment as the list shows it (after a layout pass). */
    private View row(String name) {
        // Runs 50 ms of the looper's clock so pending layout creates the rows as child views; only
        // rows on screen are found, and a missing one fails the test.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        for (int i = 0; i < list.getChildCount(); i++) {
            Object tag = list.getChildAt(i).getTag(R.id.tv_vila_name);
            if (tag instanceof Homework && name.equals(((Homework) tag).getAssignmentName())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + name);
    }

    private Dialog tapRow(String name) {
        View row = row(name);
        // The position comes from the list itself, headers included; the latest dialog is taken as
        // the one the tap opened.
        list.performItemClick(row, list.getPositionForView(row), 0);
        return ShadowDialog.getLatestDialog();
    }

    private void download(String name) {
        row(name).findViewById(R.id.ib_vila_download).performClick();
        // Waits until the row offers open, rereading the row on each poll.
        TestSupport.waitFor("the download of " + name, () -> row(name).findViewById(R.id.btn_vila_open).getVisibility() == View.VISIBLE);
    }
    private static PopupWindow latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static ListView popupList() {
        // The item list inside the latest popup, shared by the filter drop-downs.
        return latestPopup().getContentView().findViewById(R.id.lv_vpl_itemList);
    }

    /** Opens a filter's drop-down list and taps the item that starts with the label. */
    private void pick(int filter, String label) {
        home.findViewById(filter).performClick();
        tap(popupList(), label);
    }

    /** Opens a choice dialog and taps the item that starts with the label. */
    private void choose(int button, int listId, String label) {
        home.findViewById(button).performClick();
        tap((ListView) ShadowDialog.getLatestDialog().findViewById(listId), label);
    }

    /**
     * Items are either a TextView or a layout whose tv_vicc_classAndEntrance holds the text; the
     * first item whose text starts with the label is clicked, so "1.2" picks the section titled
     * "1.2 …". No match fails the test.
     */
    private static void tap(ListView list, String label) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View item = adapter.getView(i, null, list);
            TextView text = item instanceof TextView ? (TextView) item : (TextView) item.findViewById(R.id.tv_vicc_classAndEntrance);
            if (text.getText().toString().startsWith(label)) {
                list.performItemClick(item, i, adapter.getItemId(i));
                return;
            }
        }
        throw new AssertionError("no item " + label);
    }

    /** Picks a day in the calendar, as a tap on it does. */
    private static void tapDay(CalendarView calendar, long day) throws Exception {
        // Calls the date listener the screen registered in the calendar's private delegate, as a
        // tap on that day would, without any touch; the fields are reached by reflection.
        Field delegateField = CalendarView.class.getDeclaredField("mDelegate");
        delegateField.setAccessible(true);
        Object delegate = delegateField.get(calendar);
        Field listenerField = delegate.getClass().getDeclaredField("mOnDateChangeListener");
        listenerField.setAccessible(true);
        // Calendar's month is zero-based, as onSelectedDayChange takes it, and the default time
        // zone decides which day the millis fall on.
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(day);
        ((CalendarView.OnDateChangeListener) listenerField.get(delegate))
                .onSelectedDayChange(calendar, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private String subjectName(int subjectId) {
        // The first subject row with that id; none fails the test.
        return server.data.where("subjects", "subjectId", subjectId).get(0).optString("subjectName");
    }

    /** An assignment as the server lists it to stu1 (with its times). */
    private JSONObject assignment(int assignmentId) {
        // The first row with that id, or an AssertionError when there is none.
        for (JSONObject row : server.data.where("assignments", "assignmentId", assignmentId)) {
            return row;
        }
        throw new AssertionError("no assignment " + assignmentId);
    }

    private static List<String> classIds(List<ClassInfo> classes) {
        // Ids in the list's order, which the profile test compares.
        List<String> ids = new ArrayList<String>();
        for (ClassInfo c : classes) {
            ids.add(c.getClassId());
        }
        return ids;
    }
}
