/*
 * Drives the student's marked-work screen, CorrectInfoActivity, against the SchoolServer, starting
 * from the home list's download and Open buttons for the seeded assignments 603 and 602.
 * openMarked logs in, waits for the named home row, downloads, waits out the tap guard, opens,
 * builds the screen from the started intent, and waits until the error-book flags are loaded.
 * infoController keeps that screen's controller so a test can pause and resume it around a child
 * activity. Checks read both the app's DataRepository and the server's tables through statusRow
 * and answerRow. Loads finish asynchronously, so every wait polls with TestSupport.waitFor.
 */
package com.mirodor.classmate.zuoyeben.markedwork;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.mirodor.classmate.zuoyeben.R;
import com.mirodor.classmate.zuoyeben.TestSupport;
import com.mirodor.classmate.zuoyeben.UserSession;
import com.mirodor.classmate.zuoyeben.common.AppUtils;
import com.mirodor.classmate.zuoyeben.common.MyApplication;
import com.mirodor.classmate.zuoyeben.common.ZipUtils;
import com.mirodor.classmate.zuoyeben.database.DataRepository;
import com.mirodor.classmate.zuoyeben.model.Homework;
import com.mirodor.classmate.zuoyeben.stubs.SchoolServer;
import com.mirodor.classmate.zuoyeben.ui.ECHomeActivity;
import com.mirodor.classmate.zuoyeben.ui.HomeActivity;

import com.mirodor.classmate.zuoyeben.ui.answer.AnswerActivity;
import com.mirodor.classmate.zuoyeben.ui.answer.correct.CorrectInfoActivity;
import com.mirodor.classmate.zuoyeben.ui.answer.correct.QuestionDetailActivity;
import com.mirodor.classmate.zuoyeben.ui.answer.handwrite.PaintView;
import com.mirodor.classmate.zuoyeben.ui.login.LoginActivity;
import com.mirodor.classmate.zuoyeben.ui.webview.WebViewActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * The jobs of the student's marked work (issue 10): the seeded papers of assignment 603 (stu2's
 * sent back with question 1 to rectify, stu1's finished with both questions in the error book),
 * downloaded and opened as the home screen's row does.
 */
@RunWith(RobolectricTestRunner.class)
public class MarkedWorkJobsTest {
    /**
     * The title of assignment 603, used to find its home row and checked again on the marked
     * screen and on the statistics page.
     */
    private static final String A603 = "全等三角形 测验";
    private SchoolServer server;
    private DataRepository repo;
    private HomeActivity home;
    /**
     * Set by each openMarked call, so rectifiesAndHandsInTheCorrections can pause and resume the
     * marked screen while AnswerActivity is in front.
     */
    private ActivityController<CorrectInfoActivity> infoController;

    @Before
    public void setUp() {
        server = TestSupport.start();
        repo = new DataRepository(RuntimeEnvironment.getApplication());
    }

    // ---- the way there: log in, download and open on the home screen ----

    private void login(String account, String password) {
        // TestSupport.login returns the intent HomeActivity is built with. The built screen is
        // kept in home so openMarked and the tests can read its list and started intents.
        home = Robolectric.buildActivity(HomeActivity.class, TestSupport.login(account, password)).setup().get();
    }

    /** Downloads the marked paper with its row of the home list, then opens it: the marked work screen. */
    private CorrectInfoActivity openMarked(String account, String password, String name) {
        login(account, password);
        ListView list = home.findViewById(R.id.lv_ah_assignment);
        // The list fills only after its load completes, so the row must be polled for rather than
        // read right away.
        TestSupport.waitFor("the home list", () -> homeRow(list, name) != null);
        // homeRow is looked up again for each step instead of holding one view, because the list
        // may rebind or replace its children between steps.
        homeRow(list, name).findViewById(R.id.ib_vila_download).performClick();
        // Open becomes visible only once the download has finished, so it marks the end of the
        // download.
        TestSupport.waitFor("the download", () -> homeRow(list, name).findViewById(R.id.btn_vila_open).getVisibility() == View.VISIBLE);
        // More than a second of wall time must pass, or the tap guard ignores the Open tap that
        // follows the download tap.
        pause(1100);
        homeRow(list, name).findViewById(R.id.btn_vila_open).performClick();
        // Robolectric records the started intent instead of launching it. The screen is therefore
        // built from the intent here, after checking that Open targets CorrectInfoActivity.
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(CorrectInfoActivity.class.getName(), intent.getComponent().getClassName());
        infoController = Robolectric.buildActivity(CorrectInfoActivity.class, intent).setup();
        CorrectInfoActivity info = infoController.get();
        // the rows as the error book marks them (fetched on resume, when online)
        TestSupport.waitFor("error book marks", () -> !text(row(info, 0), R.id.btn_vilqi_addError).isEmpty()
                && row(info, 0).findViewById(R.id.btn_vilqi_addError).isEnabled() != isAdded(info, 0));
        return info;
    }

    /** The home list's row of an assignment, or null. */
    private static View homeRow(ListView list, String name) {
        // Runs 50 ms of main-looper time first, so posted adapter updates reach the list before
        // its children are scanned. Callers poll this inside waitFor, and each poll advances the
        // looper again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        for (int i = 0; i < list.getChildCount(); i++) {
            // Rows carry their Homework as a tag under the tv_vila_name key, and matching is done
            // on that object's name. Only children currently attached are scanned, so a row that
            // is not laid out yields null.
            Object item = list.getChildAt(i).getTag(R.id.tv_vila_name);
            if (item instanceof Homework && name.equals(((Homework) item).getAssignmentName())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * True when the row's error-book button shows the added string. openMarked waits until this
     * disagrees with isEnabled, so an added row must be disabled and a row not added must be
     * enabled.
     */
    private static boolean isAdded(CorrectInfoActivity info, int index) {
        return text(row(info, index), R.id.btn_vilqi_addError).equals(info.getString(R.string.added));
    }

    private static View row(CorrectInfoActivity info, int index) {
        ListView list = info.findViewById(R.id.lv_aci_questionInfo);
        // populateItems makes the ListView create its rows without a real layout pass, so
        // getChildAt can return them. An index past the last row gives null.
        shadowOf(list).populateItems();
        return list.getChildAt(index);
    }

    private static String text(View parent, int id) {
        // Fails the test with an exception if the id is missing under parent or is not a TextView.
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Real time passes (the app's guards against double taps read the wall clock). */
    private static void pause(long millis) {
        try {
            // Looper idling only moves Robolectric's scheduler, not the wall clock the tap guards
            // read, so a real sleep is needed here.
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // An interrupt becomes a test failure, instead of carrying on with less time passed
            // than the guard needs.
            throw new AssertionError(e);
        }
    }

    /**
     * Scans the server's studentAssignments rows of one user for the given assignment id, compared
     * as a string, and returns the first match or null.
     */
    private JSONObject statusRow(String userId, String assignmentId) {
        for (JSONObject row : server.data.where("studentAssignments", "userId", userId)) {
            if (assignmentId.equals(row.optString("assignmentId"))) {
                return row;
            }
        }
        return null;
    }

    /**
     * Same scan over the server's answers table, narrowed further by question id. It returns the
     * first match or null.
     */
    private JSONObject answerRow(String userId, String assignmentId, String questionId) {
        for (JSONObject row : server.data.where("answers", "userId", userId)) {
            if (assignmentId.equals(row.optString("assignmentId")) && questionId.equals(row.optString("questionId"))) {
                return row;
            }
        }
        return null;
    }

    // ---- the jobs ----

    /** The total, and each question's score, remark, need-correct flag and status. */
    @Test
    public void showsTheMarkedPaper() {
        // stu2's paper of 603 is the one sent back with question 1 to rectify.
        CorrectInfoActivity info = openMarked("stu2", "pass2", A603);

        assertEquals(A603, text(info.getWindow().getDecorView(), R.id.tv_aci_assignmentName));
        // The assignment's total is 100. The student's 45.0 is 0 on question 1 plus 45 on question
        // 2, shown as a double.
        assertEquals("100", text(info.getWindow().getDecorView(), R.id.tv_aci_assignmentScore));
        assertEquals("45.0", text(info.getWindow().getDecorView(), R.id.tv_aci_studentScore));
        View first = row(info, 0);
        assertEquals("1", text(first, R.id.tv_vilqi_questionNum));
        assertEquals(info.getString(R.string.single_choice_question), text(first, R.id.tv_vilqi_questionType));
        assertEquals("50", text(first, R.id.tv_vilqi_questionScore));
        assertEquals("0", text(first, R.id.tv_vilqi_studentScore));
        assertEquals("SSS 可以判定全等", text(first, R.id.tv_vilqi_remark));
        // The operation button depends on the question: question 1 still needs rectifying, so it
        // offers rectify, while question 2 only offers check.
        assertEquals(info.getString(R.string.rectify), text(first, R.id.btn_vilqi_operation));
        View second = row(info, 1);
        assertEquals(info.getString(R.string.subject_question), text(second, R.id.tv_vilqi_questionType));
        assertEquals("45", text(second, R.id.tv_vilqi_studentScore));
        assertEquals("很好", text(second, R.id.tv_vilqi_remark));
        assertEquals(info.getString(R.string.check), text(second, R.id.btn_vilqi_operation));
        // a question still to rectify: nothing to hand in yet; the paper counts as received
        assertEquals(View.GONE, info.findViewById(R.id.btn_aci_submit).getVisibility());
        // Opening the paper sets its local status to 9 for assignment 603, user 1002 and class
        // 301, the same ids the statistics URL carries.
        assertEquals("9", repo.findAssignment("603", "1002", "301").getStatusId());
        // the server counts it as received too: the home list, loaded again, offers Open
        assertEquals(9, statusRow("1002", "603").optInt("statusId"));
        // A new HomeActivity loads the list again from the server, so this shows the server's
        // status 9 leads to an Open button.
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ListView list = home.findViewById(R.id.lv_ah_assignment);
        TestSupport.waitFor("Open", () -> homeRow(list, A603) != null
                && homeRow(list, A603).findViewById(R.id.btn_vila_open).getVisibility() == View.VISIBLE);
    }

    /** The questions already in the error book show as added. */
    @Test
    public void marksTheQuestionsAlreadyInTheErrorBook() {
        CorrectInfoActivity info = openMarked("stu1", "pass1", A603);

        // stu1's paper has both questions in the error book, so both rows must read added with
        // their buttons disabled.
        for (int i = 0; i < 2; i++) {
            assertTrue(isAdded(info, i));
            assertFalse(row(info, i).findViewById(R.id.btn_vilqi_addError).isEnabled());
        }
        // a finished paper has nothing to hand in
        assertEquals(View.GONE, info.findViewById(R.id.btn_aci_submit).getVisibility());
    }

    /** The row's button adds the question; it shows as added and the error book lists it. */
    @Test
    public void addsAQuestionToTheErrorBook() {
        CorrectInfoActivity info = openMarked("stu2", "pass2", A603);
        // Row 1 is question 2, which is not yet in this student's error book, so its button starts
        // enabled.
        Button add = row(info, 1).findViewById(R.id.btn_vilqi_addError);
        assertTrue(add.isEnabled());

        add.performClick();
        TestSupport.waitFor("the add", () -> isAdded(info, 1));
        assertFalse(row(info, 1).findViewById(R.id.btn_vilqi_addError).isEnabled());
        // Only the tapped row changes; row 0 is still not added.
        assertFalse(isAdded(info, 0));

        // A new ECHomeActivity loads the error book from the server, so finding the item proves
        // the add reached the server.
        ECHomeActivity errorBook = Robolectric.buildActivity(ECHomeActivity.class).setup().get();
        ListView list = errorBook.findViewById(R.id.lv_ah_userError);
        TestSupport.waitFor("the error book's list", () -> {
            // Polls the whole adapter rather than the visible children, and compares each item to
            // the id string the error book uses for this entry.
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                if ("10026032".equals(list.getAdapter().getItem(i))) {
                    return true;
                }
            }
            return false;
        });
    }

    /** Adding fails: unreachable server, the row offers the add again; a token refused logs out. */
    @Test
    public void addFailuresAreReportedAndARefusedTokenLogsOut() {
        CorrectInfoActivity info = openMarked("stu2", "pass2", A603);
        // The working address is saved, so it can be restored for the refused-token half of the
        // test.
        String serverUrl = MyApplication.getServerUrl();
        // Points the app at an address the test expects connections to fail on, so the add request
        // cannot reach the server.
        MyApplication.setServerUrl("http://127.0.0.1:1");
        row(info, 1).findViewById(R.id.btn_vilqi_addError).performClick();
        TestSupport.waitFor("the failure", () -> info.getString(R.string.add_usererror_failed).equals(ShadowToast.getTextOfLatestToast()));
        // After the failure the row is enabled again and reads add, so the student can retry.
        TestSupport.waitFor("the row back", () -> row(info, 1).findViewById(R.id.btn_vilqi_addError).isEnabled());
        assertEquals(info.getString(R.string.add), text(row(info, 1), R.id.btn_vilqi_addError));
        // The server's error book for user 1002 still holds exactly one entry, so the failed
        // request wrote nothing.
        assertEquals(1, server.data.where("userErrors", "userId", "1002").size());

        MyApplication.setServerUrl(serverUrl);
        // Revoking the session's token makes the server refuse the next add, which must end in a
        // logout.
        server.data.revoke(UserSession.getInstance().getTokenId());
        row(info, 1).findViewById(R.id.btn_vilqi_addError).performClick();
        TestSupport.waitFor("the logout", info::isFinishing);
        assertEquals(info.getString(R.string.be_logout_msg), ShadowToast.getTextOfLatestToast());
        Intent toLogin = shadowOf(info).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());
        // The login screen is told to come back to HomeActivity after the user signs in again.
        assertEquals("HomeActivity", toLogin.getStringExtra("TargetActivityName"));
    }

    /** Rectify the question (answer screen, mode 2), then hand the corrections in. */
    @Test
    public void rectifiesAndHandsInTheCorrections() {
        CorrectInfoActivity info = openMarked("stu2", "pass2", A603);
        // Waits past the tap guard, since Open on the home list was tapped within the last second.
        pause(1100);
        row(info, 0).findViewById(R.id.btn_vilqi_operation).performClick();
        Intent toAnswer = shadowOf(info).getNextStartedActivity();
        assertEquals(AnswerActivity.class.getName(), toAnswer.getComponent().getClassName());
        // Mode 2 opens the answer screen for rectifying. Question 6031 is row 0, question 1 of
        // 603.
        assertEquals(2, toAnswer.getIntExtra("mode", 0));
        assertEquals("6031", toAnswer.getStringExtra("questionId"));

        // The marked screen is paused while AnswerActivity runs and resumed after. The resume
        // reloads its rows, so row 0 shows the rectified state.
        infoController.pause();
        AnswerActivity answer = Robolectric.buildActivity(AnswerActivity.class, toAnswer).setup().get();
        // The first child of ln_aa_objAnswer holds the option views, in order, from index 0.
        ViewGroup options = (ViewGroup) ((ViewGroup) answer.findViewById(R.id.ln_aa_objAnswer)).getChildAt(0);
        options.getChildAt(2).performClick(); // "C"
        answer.findViewById(R.id.btn_aa_save).performClick();
        // Saving stores the rectified answer and finishes the answer screen, so isFinishing marks
        // the end of the save.
        TestSupport.waitFor("the rectified answer saved", answer::isFinishing);
        infoController.resume();

        // With the only question to rectify now done, its button reads correct_finished and the
        // hand-in button appears.
        assertEquals(info.getString(R.string.correct_finished), text(row(info, 0), R.id.btn_vilqi_operation));
        Button submit = info.findViewById(R.id.btn_aci_submit);
        assertEquals(View.VISIBLE, submit.getVisibility());
        // Real time passes before the submit tap and again before the dialog's confirm, so each is
        // not dropped as a repeat tap.
        pause(600);
        submit.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(info.getString(R.string.submit_warning), text(dialog.getWindow().getDecorView(), R.id.message));
        pause(600);
        dialog.findViewById(R.id.positiveButton).performClick();
        TestSupport.waitFor("the hand-in", info::isFinishing);

        assertEquals(info.getString(R.string.submit_succeed), ShadowToast.getTextOfLatestToast());
        // Handed in, the local status moves from 9 to 4.
        assertEquals("4", repo.findAssignment("603", "1002", "301").getStatusId());
        // the rectified paper goes round again: handed in, one cycle more
        assertEquals(4, statusRow("1002", "603").optInt("statusId"));
        assertEquals(1, statusRow("1002", "603").optInt("cycleCount"));
        JSONObject sent = answerRow("1002", "603", "6031");
        assertEquals("C", sent.optString("studentObjAnswer"));
        // The rectified question goes back flagged needCorrect 1 with answer C, while question
        // 6032 stays 0.
        assertEquals("1", sent.optString("needCorrect"));
        assertEquals("0", answerRow("1002", "603", "6032").optString("needCorrect"));
    }

    /**
     * One question: its page, the handwriting with the marker's annotations, the score;
     * the cloze's sub-questions one after the other; the panel resized with the expand icons.
     */
    @Test
    public void showsOneQuestionInDetail() throws Exception {
        // stu2 marks stu1's paper of 602 (two questions, the second a cloze) and uploads it as
        // ChooseActivity does, with the marker's red stroke on the cloze's page of handwriting
        BufferedImage page = new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB);
        // The page image is white, with a red 100x40 block at (20,20) as the marker's stroke on
        // the cloze's handwriting.
        java.awt.Graphics2D g = page.createGraphics();
        g.setColor(java.awt.Color.WHITE);
        g.fillRect(0, 0, 640, 480);
        g.setColor(java.awt.Color.RED);
        g.fillRect(20, 20, 100, 40);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(page, "png", png);
        // The folder holds what the upload packs: question 6022's handwriting file and json.ini
        // with each question's score and remark.
        File marked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "marked/602");
        marked.mkdirs();
        Files.write(new File(marked, "6022_a.kdl").toPath(), png.toByteArray());
        // json.ini gives question 6021 50 points and question 6022 20 points, each with a remark.
        Files.write(new File(marked, "json.ini").toPath(), new JSONObject().put("answerList", new JSONArray()
                .put(new JSONObject().put("questionId", "6021").put("studentScore", "50").put("remark", "好"))
                .put(new JSONObject().put("questionId", "6022").put("studentScore", "20").put("remark", "第二空错")))
                .toString().getBytes(StandardCharsets.UTF_8));
        // Packed beside the folder as 602_a.zip, which is the file uploaded below.
        ZipUtils.zip(marked.getPath(), marked.getPath() + "_a.zip");
        Map<String, String> params = new HashMap<>();
        // The upload is made with user 1002's token, with stuId naming 1001 as the student whose
        // paper was marked.
        params.put("tokenId", server.data.issueToken("1002"));
        params.put("assignmentId", "602");
        params.put("stuId", "1001");
        params.put("useUploadFile", "1");
        String sent = AppUtils.uploadFileForBody(server.url() + "/cloudmate/mobile/StudentAssignment.action?submitStuAsm=",
                params, new File(marked.getPath() + "_a.zip"));
        // The reply's errorCode must be 0, and the whole reply serves as the failure message.
        assertEquals(sent, 0, new JSONObject(sent).getInt("errorCode"));

        CorrectInfoActivity info = openMarked("stu1", "pass1", "古诗默写");
        pause(1100);
        // Row 1 is question 6022, the cloze, and its operation button opens the detail screen.
        row(info, 1).findViewById(R.id.btn_vilqi_operation).performClick();
        Intent toDetail = shadowOf(info).getNextStartedActivity();
        assertEquals(QuestionDetailActivity.class.getName(), toDetail.getComponent().getClassName());
        QuestionDetailActivity detail = Robolectric.buildActivity(QuestionDetailActivity.class, toDetail).setup().get();
        View screen = detail.getWindow().getDecorView();

        String url = shadowOf((WebView) detail.findViewById(R.id.wv_aqd_question)).getLastLoadedUrl();
        // The question page comes from the package downloaded for user 1001 and assignment 602,
        // under question 6022's folder.
        assertTrue(url, url.endsWith("/assignment/1001/602/original/602/6022/6022.html"));
        assertTrue(new File(url.substring("file://".length())).isFile());
        // 2/2 means the second of two questions.
        assertEquals("2/2", text(screen, R.id.tv_aqd_numInfo));
        assertEquals("20", text(screen, R.id.tv_aqd_myScoreInfo));
        // The score line must include 40, question 6022's full score, beside the 20 the marker
        // gave in json.ini.
        assertTrue(text(screen, R.id.tv_aqd_scoreInfo).contains("40"));
        PaintView paint = (PaintView) ((LinearLayout) detail.findViewById(R.id.paintLayout)).getChildAt(0);
        TestSupport.waitFor("the layout", () -> paint.getWidth() > 0);
        String kdl = AppUtils.getAnswerPath("1001", "602") + "/602/6022_a.kdl";
        // The handwriting file in the student's answer folder is byte-for-byte the PNG that was
        // uploaded.
        assertArrayEquals(png.toByteArray(), Files.readAllBytes(new File(kdl).toPath()));
        // Robolectric bitmaps record the file they were decoded from, so the exported drawing's
        // description must name the kdl file.
        String drawn = shadowOf(paint.exportBitmap()).getDescription();
        assertTrue(drawn, drawn.contains("Bitmap for file:" + kdl));

        // the cloze: sub-question 1, then 2, and back; none before the first
        assertEquals(View.VISIBLE, detail.findViewById(R.id.ln_aqd_objMultAnswer).getVisibility());
        RadioGroup choices = (RadioGroup) ((ViewGroup) detail.findViewById(R.id.ln_aqd_objMultChoice)).getChildAt(0);
        assertEquals(4, choices.getChildCount());
        // The choices are shown but not clickable, because the detail screen only displays the
        // answer.
        assertFalse(((RadioButton) choices.getChildAt(0)).isClickable());
        assertEquals("1. ", text(screen, R.id.tv_aqd_subNum));
        // The next-sub icon moves from sub-question 1 to 2; the two back taps then test the lower
        // bound.
        detail.findViewById(R.id.ib_aqd_nextSub).performClick();
        assertEquals("2. ", text(screen, R.id.tv_aqd_subNum));
        detail.findViewById(R.id.ib_aqd_preSub).performClick();
        detail.findViewById(R.id.ib_aqd_preSub).performClick();
        assertEquals("1. ", text(screen, R.id.tv_aqd_subNum));

        // the panel: down hides the answer areas and grows the question, up brings both back
        View panel = detail.findViewById(R.id.ln_aqd_questionInfo);
        // The panel gets a height only after the first layout, so the base height is read once it
        // is positive.
        TestSupport.waitFor("the first layout", () -> panel.getHeight() > 0);
        int height = panel.getHeight();
        // tap sends raw touch events, so the icon's touch handling runs and not just a click
        // handler.
        tap(detail.findViewById(R.id.iv_aqd_expand_down));
        TestSupport.waitFor("the panel down", () -> panel.getHeight() > height);
        assertEquals(View.INVISIBLE, detail.findViewById(R.id.ln_aqd_objMultAnswer).getVisibility());
        tap(detail.findViewById(R.id.iv_aqd_expand_up));
        // Going back up must restore exactly the first height, not merely shrink the panel.
        TestSupport.waitFor("the panel up", () -> panel.getHeight() == height);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.ln_aqd_objMultAnswer).getVisibility());
    }

    /**
     * Sends a down and then an up at (5,5) 50 ms later, both with the same down time, which makes
     * one gesture.
     */
    private static void tap(View view) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    /** The statistics button opens the server's page of this assignment. */
    @Test
    public void opensTheStatisticsPage() throws Exception {
        CorrectInfoActivity info = openMarked("stu2", "pass2", A603);
        pause(1100);
        // Waits first for the tap guard, since Open was tapped within the last second.
        info.findViewById(R.id.ll_aci_statistics).performClick();
        Intent toPage = shadowOf(info).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), toPage.getComponent().getClassName());
        String url = toPage.getStringExtra("url");
        assertTrue(url, url.startsWith(server.url() + "/cloudmate/AssignmentStatistics.action?assignmentStatisticsOfStudent="));
        // The query must carry assignment 603, class 301 and student 1002.
        assertTrue(url, url.contains("&assignmentId=603&classId=301&") && url.contains("&studentId=1002&"));

        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, toPage).setup().get();
        View content = ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
        // The WebViewActivity's only content view is the WebView, and it must load exactly the URL
        // it was given.
        assertEquals(url, shadowOf((WebView) content).getLastLoadedUrl());
        // what that page says: stu2's 45 of 100, beside stu1's 80 (the two papers marked)
        String body = TestSupport.get(url);
        assertTrue(body, body.contains(A603));
        assertTrue(body, body.contains("score: 45 / 100"));
        // The class average is the mean of the two marked papers: (45 + 80) / 2 = 62.5.
        assertTrue(body, body.contains("class average: 62.5, highest: 80, marked papers: 2"));
    }
}
