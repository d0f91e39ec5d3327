/*
 * Drives the answer screen end to end, as a student would. Each test logs in through the login
 * screen and downloads an assignment from the home list. It then opens the assignment, or in the
 * last test the marked view, and works it with taps, finger strokes and back presses. The tests
 * check the screen, the local repository and the server's tables. setUp resets the server and the
 * device before each test, and login must run before any helper that reads the home list. The
 * helpers share the fields that login sets, wait on the main looper, and sleep between taps
 * because the app drops repeated taps.
 */
package com.mirodor.classmate.zuoyeben.answer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mirodor.classmate.zuoyeben.R;
import com.mirodor.classmate.zuoyeben.TestSupport;
import com.mirodor.classmate.zuoyeben.UserSession;
import com.mirodor.classmate.zuoyeben.common.AppPaths;
import com.mirodor.classmate.zuoyeben.common.AppUtils;
import com.mirodor.classmate.zuoyeben.common.MyApplication;
import com.mirodor.classmate.zuoyeben.database.DataRepository;
import com.mirodor.classmate.zuoyeben.model.Homework;
import com.mirodor.classmate.zuoyeben.model.QuestionSummary;
import com.mirodor.classmate.zuoyeben.stubs.SchoolServer;
import com.mirodor.classmate.zuoyeben.ui.HomeActivity;

import com.mirodor.classmate.zuoyeben.ui.answer.AnswerActivity;
import com.mirodor.classmate.zuoyeben.ui.answer.correct.CorrectInfoActivity;
import com.mirodor.classmate.zuoyeben.ui.answer.cropPic.CropPicActivity;
import com.mirodor.classmate.zuoyeben.ui.answer.handwrite.PaintView;
import com.mirodor.classmate.zuoyeben.ui.login.LoginActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;

import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The jobs of the answer screen (issue 5), from the home screen's download and open. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AnswerJobsTest {
    /**
     * These are the assignment names the server lists. row() matches them exactly, and the tests
     * tie each one to an assignment id: A601 is "601", A602 is "602", and so on.
     */
    private static final String A601 = "三角形的边 练习";
    private static final String A602 = "古诗默写";
    private static final String A603 = "全等三角形 测验";
    private static final String A604 = "Unit 1 单词自学";

    /**
     * server and repo are replaced in every setUp. homeScreen, home and list are set only by
     * login, so row, download and open need a login first.
     */
    private SchoolServer server;
    private DataRepository repo;
    private ActivityController<HomeActivity> homeScreen;
    private HomeActivity home;
    private ListView list;

    @Before
    public void setUp() {
        server = TestSupport.start();
        // The repository is built on the same application the screens run in, so the stored
        // assignments and answers the tests read are the ones the screens wrote.
        repo = new DataRepository(RuntimeEnvironment.getApplication());
        // the first-run prompt was seen before
        AppUtils.setPreferenceInt(RuntimeEnvironment.getApplication(), "RUN_COUNT", 1);
    }

    // ---- the way there: log in, download on the home screen, open ----

    private void login(String account, String password) {
        // TestSupport.login returns the intent the login screen started. The controller is kept so
        // that open() can pause and resume the home screen later.
        homeScreen = Robolectric.buildActivity(HomeActivity.class, TestSupport.login(account, password)).setup();
        home = homeScreen.get();
        list = home.findViewById(R.id.lv_ah_assignment);
    }

    /** The home screen's row of an assignment (after a layout pass). */
    private View row(String name) {
        // Only rows currently laid out as list children are searched. Each row carries its
        // Homework as the tag under the tv_vila_name id, so a row that is off screen, or has not
        // been bound yet, gives null.
        for (int i = 0; i < list.getChildCount(); i++) {
            Object tag = list.getChildAt(i).getTag(R.id.tv_vila_name);
            if (tag instanceof Homework && name.equals(((Homework) tag).getAssignmentName())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private View waitForRow(String name) {
        TestSupport.waitFor("the row " + name, () -> {
            // idleFor moves the looper clock on by 50 ms each round, so delayed posts also run. A
            // plain idle runs only the tasks that are already due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return row(name) != null;
        });
        return row(name);
    }

    /** Downloads an assignment with its row's download button. */
    private void download(String name) {
        // The row is looked up again on each poll, because the list can rebind its rows while the
        // download runs. The wait ends once the open button of the fresh row is visible.
        waitForRow(name).findViewById(R.id.ib_vila_download).performClick();
        TestSupport.waitFor("the download of " + name,
                () -> waitForRow(name).findViewById(R.id.btn_vila_open).getVisibility() == View.VISIBLE);
    }

    /** Opens an assignment with its row's open button. */
    private AnswerActivity open(String name) {
        // The sleep keeps the open tap from being dropped as a repeat. Pausing and resuming the
        // home screen runs its resume path again before the row is read.
        pause();
        homeScreen.pause().resume();
        waitForRow(name).findViewById(R.id.btn_vila_open).performClick();
        // The open button must start AnswerActivity; the assertion stops the test if it starts any
        // other screen.
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(AnswerActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(AnswerActivity.class, intent).setup().get();
    }

    // ---- what a user does on the screen ----

    private static void click(Activity activity, int id) {
        // A wait whose condition is always true idles the main looper once, so the work the click
        // posted runs before the test goes on.
        activity.findViewById(id).performClick();
        TestSupport.waitFor("click", () -> true);
    }

    /** The option with this letter in an answer area. */
    private static CompoundButton option(AnswerActivity activity, int areaId, String letter) {
        ArrayList<View> found = new ArrayList<View>();
        // FIND_VIEWS_WITH_TEXT matches any view whose text contains the letter, ignoring case. The
        // exact comparison below therefore picks out the option whose text is that letter alone,
        // for example "A" and not a longer label that contains "A".
        activity.findViewById(areaId).findViewsWithText(found, letter, View.FIND_VIEWS_WITH_TEXT);
        for (View v : found) {
            if (((TextView) v).getText().toString().equals(letter)) {
                return (CompoundButton) v;
            }
        }
        throw new AssertionError("no option " + letter);
    }

    private static void choose(AnswerActivity activity, int areaId, String letter) {
        option(activity, areaId, letter).performClick();
    }

    private static boolean isChecked(AnswerActivity activity, int areaId, String letter) {
        return option(activity, areaId, letter).isChecked();
    }

    private static PaintView paintView(AnswerActivity activity) {
        // The PaintView is the first child of the ln_aa_paint layout.
        return (PaintView) ((LinearLayout) activity.findViewById(R.id.ln_aa_paint)).getChildAt(0);
    }

    /** A finger stroke on the drawing. */
    private static void stroke(View view, float x0, float y0, float x1, float y1) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        // There are ten moves along a straight line. For the stroke from (20,100) to (300,100),
        // move i=5 lands at x = 20 + 280·5/10 = 160, the point the pixel checks read.
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i, MotionEvent.ACTION_MOVE,
                    x0 + (x1 - x0) * i / 10f, y0 + (y1 - y0) * i / 10f, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 11, MotionEvent.ACTION_UP, x1, y1, 0));
    }

    /** The colour of the saved drawing (background, image and strokes) at a point. */
    private static int pixel(AnswerActivity activity, int x, int y) {
        Bitmap bitmap = paintView(activity).getBitmap();
        // With no bitmap yet, or a point below its bottom edge, the point counts as white, the
        // blank background.
        if (bitmap == null || y >= bitmap.getHeight()) {
            return Color.WHITE;
        }
        return bitmap.getPixel(x, y);
    }

    /**
     * The map is keyed by question id, and if an id appears twice, the later summary wins.
     */
    private Map<String, QuestionSummary> stored(String assignmentId, String userId) {
        Map<String, QuestionSummary> byId = new HashMap<String, QuestionSummary>();
        for (QuestionSummary q : repo.listQuestionSummaries(assignmentId, userId)) {
            byId.put(q.getQuestionId(), q);
        }
        return byId;
    }

    /** A user's pause between two taps (the app drops taps repeated within 2 seconds). */
    private static void pause() {
        try {
            Thread.sleep(2100);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Clicks the positive button of the dialog on screen. */
    private static void confirm() {
        // This takes the latest dialog. The test calls it right after an action that opens one,
        // and a missing button throws.
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
    }

    private JSONObject statusRow(String userId, String assignmentId) {
        // The server's studentAssignments rows are filtered by user, then matched by assignment id
        // as a string. The method gives null when there is no such row.
        for (JSONObject row : server.data.where("studentAssignments", "userId", userId)) {
            if (assignmentId.equals(row.optString("assignmentId"))) {
                return row;
            }
        }
        return null;
    }

    private List<JSONObject> answersOnServer(String userId, String assignmentId) {
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (JSONObject row : server.data.where("answers", "userId", userId)) {
            if (assignmentId.equals(row.optString("assignmentId"))) {
                rows.add(row);
            }
        }
        return rows;
    }

    // ---- the jobs ----

    /** One question after the other; single, multiple and cloze answers kept per question. */
    @Test
    public void answersAreKeptPerQuestion() throws Exception {
        // This adds a fourth question to assignment 601, of type 3 with three sub-questions. The
        // screen then counts four questions, and the last one takes an answer per sub-question.
        server.data.insert("questions", new JSONObject().put("questionId", 6014).put("assignmentId", 601)
                .put("questionNum", 4).put("questionName", "选择填空").put("questionType", 3).put("score", 0)
                .put("subScore", 0).put("optionsNum", 4).put("answer", "ABC").put("subQuestionCount", 3)
                .put("description", "(1) (2) (3)"));
        login("stu1", "pass1");
        download(A601);
        AnswerActivity answer = open(A601);

        TextView number = answer.findViewById(R.id.tv_aa_numInfo);
        // The counter reads "current/total", and the question page is loaded from the downloaded
        // files under original/601/6011.
        assertEquals("1/4", number.getText().toString());
        assertTrue(shadowOf((android.webkit.WebView) answer.findViewById(R.id.wv_aa_question)).getLastLoadedUrl()
                .endsWith("/original/601/6011/6011.html"));
        // Going back is disabled on the first question.
        assertFalse(answer.findViewById(R.id.btn_aa_lastQuestion).isEnabled());
        choose(answer, R.id.ln_aa_objAnswer, "B");
        click(answer, R.id.btn_aa_nextQuestion);
        // C is tapped, then A, and the stored answer is "CA", so the order of the taps is kept.
        choose(answer, R.id.ln_aa_objAnswer, "C");
        choose(answer, R.id.ln_aa_objAnswer, "A");
        click(answer, R.id.btn_aa_nextQuestion);
        // The third question is passed without an answer.
        click(answer, R.id.btn_aa_nextQuestion);
        assertEquals("4/4", number.getText().toString());
        choose(answer, R.id.ln_aa_objMultChoice, "C");
        // Sub-question 1 gets C and sub-question 2 gets A. Sub-question 3 stays empty, so the
        // stored answer is "CA?".
        click(answer, R.id.ib_aa_nextSub);
        assertEquals("2. ", ((TextView) answer.findViewById(R.id.tv_aa_subNum)).getText().toString());
        choose(answer, R.id.ln_aa_objMultChoice, "A");
        // Moving back stores the answers of question 4 before the repository is read below.
        click(answer, R.id.btn_aa_lastQuestion);

        Map<String, QuestionSummary> stored = stored("601", "1001");
        assertEquals("B", stored.get("6011").getStudentObjAnswer());
        assertEquals("CA", stored.get("6012").getStudentObjAnswer());
        assertEquals("CA?", stored.get("6014").getStudentObjAnswer());
        // back on the first question: its answer is shown again
        click(answer, R.id.btn_aa_lastQuestion);
        click(answer, R.id.btn_aa_lastQuestion);
        assertEquals("1/4", number.getText().toString());
        assertTrue(isChecked(answer, R.id.ln_aa_objAnswer, "B"));
        assertFalse(isChecked(answer, R.id.ln_aa_objAnswer, "A"));
    }

    /**
     * The pen pop-up's colour, width, shape, eraser and clear; the drawing is saved as the
     * question's answer image and shown again when the question comes back.
     */
    @Test
    public void handwritingWithThePenPopup() {
        login("stu1", "pass1");
        download(A601);
        AnswerActivity answer = open(A601);
        PaintView paint = paintView(answer);

        click(answer, R.id.btn_aa_pen);
        // The pen button opens the tools as a PopupWindow, and the application's shadow records
        // the latest one.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        View tools = popup.getContentView();
        tools.findViewById(R.id.rb_vpp_colorRed).performClick();
        tools.findViewById(R.id.rb_vpp_size5).performClick();
        stroke(paint, 20, 100, 300, 100);
        // The red stroke runs along y=100. The midpoint (160,100) is red and the point 15 px below
        // it is white, so this pen width is under 30 px.
        assertEquals(Color.RED, pixel(answer, 160, 100));
        assertEquals(Color.WHITE, pixel(answer, 160, 115));

        // the eraser (the biggest) takes it away again
        tools.findViewById(R.id.rb_vpp_setEraser).performClick();
        assertEquals(View.VISIBLE, tools.findViewById(R.id.rg_vpe_eraserSize).getVisibility());
        assertEquals(View.GONE, tools.findViewById(R.id.ln_vpp_penOptions).getVisibility());
        tools.findViewById(R.id.rb_vpe_size6).performClick();
        // The eraser runs from x=100 to x=220. It clears (160,100), while (40,100), left of where
        // the eraser started, keeps the red.
        stroke(paint, 100, 100, 220, 100);
        assertEquals(Color.WHITE, pixel(answer, 160, 100));
        assertEquals(Color.RED, pixel(answer, 40, 100));

        // back to the pen: a rectangle is drawn as its outline
        tools.findViewById(R.id.rb_vpp_setPen).performClick();
        tools.findViewById(R.id.rb_vpp_colorBlue).performClick();
        tools.findViewById(R.id.rb_vpp_shapeRect).performClick();
        stroke(paint, 50, 220, 250, 300);
        // The rectangle spans (50,220) to (250,300). Its left edge at (50,260) is blue and its
        // centre (150,260) stays white, so only the outline is drawn.
        assertEquals(Color.BLUE, pixel(answer, 50, 260));
        assertEquals(Color.WHITE, pixel(answer, 150, 260));

        // clear, after its confirmation
        tools.findViewById(R.id.rb_vpp_setClear).performClick();
        // Clear needs this confirm button; confirming closes the pop-up and empties the drawing.
        tools.findViewById(R.id.btn_vpp_clearOk).performClick();
        assertFalse(popup.isShowing());
        assertFalse(paint.hasDrawing());
        assertEquals(Color.WHITE, pixel(answer, 50, 260));

        // a drawing is the question's answer image, shown again when the question comes back
        stroke(paint, 20, 160, 300, 160);
        click(answer, R.id.btn_aa_nextQuestion);
        File image = new File(AppUtils.getAnswerPath("1001", "601") + "/601/6011_a.kdl");
        // Moving to the next question saves the drawing as 6011_a.kdl, and the file appears after
        // a delay, hence the wait. The next question starts blank at (160,160), and coming back
        // shows the blue stroke again.
        TestSupport.waitFor("answer image", image::exists);
        assertEquals(Color.WHITE, pixel(answer, 160, 160));
        click(answer, R.id.btn_aa_lastQuestion);
        assertEquals(Color.BLUE, pixel(answer, 160, 160));
    }

    /** A photo from the camera, cropped, handed back and placed into the drawing. */
    @Test
    public void photoIsCroppedAndInserted() throws Exception {
        login("stu1", "pass1");
        download(A601);
        AnswerActivity answer = open(A601);

        // the camera is closed without a picture: nothing comes back
        pause();
        // On the first round, the crop screen gets a cancelled camera result; it finishes and
        // passes RESULT_CANCELED back.
        click(answer, R.id.btn_aa_camera);
        Intent toCrop = shadowOf(answer).getNextStartedActivity();
        CropPicActivity cancelled = Robolectric.buildActivity(CropPicActivity.class, toCrop).setup().get();
        shadowOf(cancelled).receiveResult(shadowOf(cancelled).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertTrue(cancelled.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cancelled).getResultCode());

        pause();
        click(answer, R.id.btn_aa_camera);
        toCrop = shadowOf(answer).getNextStartedActivity();
        assertEquals(CropPicActivity.class.getName(), toCrop.getComponent().getClassName());
        CropPicActivity crop = Robolectric.buildActivity(CropPicActivity.class, toCrop).setup().get();
        Intent camera = shadowOf(crop).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // the camera's picture (400x300, read at half size), where the code asked for it
        Bitmap photo = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLACK);
        new File(AppPaths.cropPicFile).getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(AppPaths.cropPicFile)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(crop).receiveResult(camera, Activity.RESULT_OK, null);
        ImageView picked = crop.findViewById(R.id.image);
        // The fingers land 5 px apart, which must not start a pinch, so the picture's matrix stays
        // the same.
        TestSupport.spreadFingersFromTogether(picked, picked);

        // a crop rectangle drawn on the picture, then crop and done
        View overlay = ((ViewGroup) crop.findViewById(R.id.frame)).getChildAt(1);
        // The overlay is the frame's second child. A drag from (100,100) to (260,220) marks a 160
        // by 120 rectangle, which enables the crop button.
        stroke(overlay, 100, 100, 260, 220);
        assertTrue(crop.findViewById(R.id.btn_crop).isEnabled());
        click(crop, R.id.btn_crop);
        click(crop, R.id.btn_finish);
        TestSupport.waitFor("cropped", crop::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        Intent result = shadowOf(crop).getResultIntent();
        assertEquals(AppPaths.cropPicFile, result.getStringExtra("cropedPath"));
        Bitmap cropped = BitmapFactory.decodeFile(AppPaths.cropPicFile);
        // The cropped file is smaller than 200 by 150, the size of the photo read at half size, so
        // the rectangle cut part of it.
        assertTrue(cropped.getWidth() < 200 && cropped.getHeight() < 150);

        ShadowWindowManagerImpl windows = Shadow.extract(answer.getWindowManager());
        // The window count is taken before the result is handed back. The result adds exactly one
        // window, the picture pop-up, at index windowCount.
        int windowCount = windows.getViews().size();
        shadowOf(answer).receiveResult(toCrop, Activity.RESULT_OK, result);
        assertEquals(windowCount + 1, windows.getViews().size());
        View picture = windows.getViews().get(windowCount);
        ImageView placed = picture.findViewById(R.id.iv_vcp_picture);
        TestSupport.spreadFingersFromTogether(placed, placed);
        // A pinch that starts on the pop-up's button bar must not move or zoom the picture either.
        TestSupport.spreadFingersFromTogether(picture.findViewById(R.id.ln_vcp_buttons), placed);
        // Insert removes the pop-up window and puts the picture into the drawing.
        picture.findViewById(R.id.btn_vcp_insert).performClick();
        assertFalse(windows.getViews().contains(picture));
        assertTrue(paintView(answer).hasDrawing());
    }

    /** A time-limited assignment counts down and is handed in when the time is over. */
    @Test
    public void timeOverHandsIn() {
        login("stu1", "pass1");
        download(A601);
        // opened before, with the answer time ending in a few seconds
        Homework entry = repo.findAssignment("601", "1001", "301");
        // The stored end time, in seconds since the epoch, is moved to five seconds from now
        // before the screen opens.
        entry.setEndAnswerTime(String.valueOf(System.currentTimeMillis() / 1000 + 5));
        repo.updateAssignment(entry.toContentValues(), "601", "1001", "301");
        AnswerActivity answer = open(A601);

        TextView remain = answer.findViewById(R.id.tv_aa_remainTime);
        // The countdown shows between 00:00:01 and 00:00:05. The test then waits without tapping
        // submit, so the hand-in comes only from the time running out.
        assertTrue(remain.getText().toString().matches("00:00:0[1-5]"));
        choose(answer, R.id.ln_aa_objAnswer, "D");
        TestSupport.waitFor("hand-in", answer::isFinishing);
        assertTrue(ShadowToast.showedToast(answer.getString(R.string.submit_succeed)));
        // After the hand-in, the status is "4" both locally and on the server.
        assertEquals("4", repo.findAssignment("601", "1001", "301").getStatusId());
        assertEquals("4", statusRow("1001", "601").optString("statusId"));
        Map<String, String> handedIn = new HashMap<String, String>();
        for (JSONObject row : answersOnServer("1001", "601")) {
            handedIn.put(row.optString("questionId"), row.optString("studentObjAnswer"));
        }
        assertEquals("D", handedIn.get("6011"));
        // The server has three answer rows, one per question of 601, although only the first
        // question was answered.
        assertEquals(3, handedIn.size());
    }

    /** Save and leave keeps it "answering"; opening it again shows the answers and drawing. */
    @Test
    public void saveAndLeaveThenReopen() {
        login("stu1", "pass1");
        download(A601);
        AnswerActivity answer = open(A601);
        choose(answer, R.id.ln_aa_objAnswer, "C");
        stroke(paintView(answer), 20, 100, 300, 100);
        // Back asks whether to save, and confirming saves and leaves. Status "2" is the
        // "answering" state.
        TestSupport.pressBack(answer);
        confirm();
        TestSupport.waitFor("saved", answer::isFinishing);
        assertEquals("2", repo.findAssignment("601", "1001", "301").getStatusId());
        assertEquals("C", stored("601", "1001").get("6011").getStudentObjAnswer());

        AnswerActivity again = open(A601);
        assertTrue(isChecked(again, R.id.ln_aa_objAnswer, "C"));
        // (160,99) lies on the earlier stroke along y=100, and it reads black because that stroke
        // was drawn before any colour was chosen.
        assertEquals(Color.BLACK, pixel(again, 160, 99));
    }

    /**
     * The hand-in packs and uploads the answers and drawings and marks it handed in; a
     * failure marks it answered (3) and says so; a refused token logs out.
     */
    @Test
    public void handInSucceedsFailsOrLogsOut() throws Exception {
        login("stu1", "pass1");
        download(A601);
        AnswerActivity answer = open(A601);
        choose(answer, R.id.ln_aa_objAnswer, "B");
        stroke(paintView(answer), 20, 100, 300, 100);
        click(answer, R.id.btn_aa_submit);
        confirm();
        TestSupport.waitFor("hand-in", answer::isFinishing);
        assertTrue(ShadowToast.showedToast(answer.getString(R.string.submit_succeed)));
        assertEquals("4", repo.findAssignment("601", "1001", "301").getStatusId());
        assertEquals("4", statusRow("1001", "601").optString("statusId"));
        JSONObject first = null;
        for (JSONObject row : answersOnServer("1001", "601")) {
            if (row.optString("questionId").equals("6011")) {
                first = row;
            }
        }
        assertEquals("B", first.optString("studentObjAnswer"));
        // The row names the drawing file of question 6011, and the file the server received is not
        // empty.
        assertEquals("6011_a.kdl", first.optString("studentSubjFile"));
        assertTrue(new File(server.filesDir, first.optString("imageFile")).length() > 0);
        // the package and json.ini were only there for the upload
        assertFalse(new File(AppUtils.getAnswerPath("1001", "601") + "/601_a.zip").exists());
        assertFalse(new File(AppUtils.getAnswerPath("1001", "601") + "/601/json.ini").exists());

        // the server cannot be reached
        download(A604);
        answer = open(A604);
        choose(answer, R.id.ln_aa_objAnswer, "A");
        String serverUrl = MyApplication.getServerUrl();
        // Nothing listens on port 1 on localhost, so the upload fails. The address is restored
        // after the screen finishes, so the next open reaches the server again.
        MyApplication.setServerUrl("http://127.0.0.1:1");
        click(answer, R.id.btn_aa_submit);
        confirm();
        AnswerActivity failed = answer;
        TestSupport.waitFor("failed hand-in", failed::isFinishing);
        MyApplication.setServerUrl(serverUrl);
        assertTrue(ShadowToast.showedToast(answer.getString(R.string.submit_failed)));
        // A failed hand-in leaves the local status at "3", answered.
        assertEquals("3", repo.findAssignment("604", "1001", "-10001").getStatusId());

        // the server forgot the token
        answer = open(A604);
        // The server drops the session token. The pause keeps the submit tap from being dropped as
        // a repeat.
        server.data.revoke(UserSession.getInstance().getTokenId());
        pause();
        click(answer, R.id.btn_aa_submit);
        confirm();
        AnswerActivity refused = answer;
        TestSupport.waitFor("logout", refused::isFinishing);
        // A refused token closes the screen and starts the login screen, and no answers for 604
        // reach the server.
        assertEquals(LoginActivity.class.getName(), shadowOf(refused).getNextStartedActivity().getComponent().getClassName());
        assertTrue(answersOnServer("1001", "604").isEmpty());
    }

    /**
     * A handed-in assignment is reviewed read only; one that was answered but not handed in
     * (3) can still be handed in from the review.
     */
    @Test
    public void reviewIsReadOnlyAndAnsweredCanBeHandedIn() throws Exception {
        login("stu1", "pass1");
        download(A602);
        // Assignment 602 has already been handed in, so the submit, save and pen buttons are
        // hidden.
        AnswerActivity review = open(A602);
        assertEquals(View.GONE, review.findViewById(R.id.btn_aa_submit).getVisibility());
        assertEquals(View.GONE, review.findViewById(R.id.btn_aa_save).getVisibility());
        assertEquals(View.GONE, review.findViewById(R.id.btn_aa_pen).getVisibility());
        click(review, R.id.btn_aa_nextQuestion);
        assertTrue(isChecked(review, R.id.ln_aa_objMultChoice, "A"));
        click(review, R.id.ib_aa_nextSub);
        assertTrue(isChecked(review, R.id.ln_aa_objMultChoice, "B"));
        // The server's answers show as checked, the options cannot be clicked, and a stroke leaves
        // no drawing.
        assertFalse(option(review, R.id.ln_aa_objMultChoice, "C").isClickable());
        stroke(paintView(review), 20, 100, 300, 100);
        assertFalse(paintView(review).hasDrawing());
        TestSupport.pressBack(review);
        assertTrue(review.isFinishing());

        // answered, but the hand-in failed
        download(A601);
        AnswerActivity answer = open(A601);
        choose(answer, R.id.ln_aa_objAnswer, "C");
        String serverUrl = MyApplication.getServerUrl();
        MyApplication.setServerUrl("http://127.0.0.1:1");
        click(answer, R.id.btn_aa_submit);
        confirm();
        TestSupport.waitFor("failed hand-in", answer::isFinishing);
        MyApplication.setServerUrl(serverUrl);

        // On reopening after the failed hand-in, status 3 still offers submit, and the answer C is
        // still checked.
        AnswerActivity again = open(A601);
        assertEquals(View.VISIBLE, again.findViewById(R.id.btn_aa_submit).getVisibility());
        assertTrue(isChecked(again, R.id.ln_aa_objAnswer, "C"));
        click(again, R.id.btn_aa_submit);
        confirm();
        TestSupport.waitFor("hand-in", again::isFinishing);
        assertEquals("4", repo.findAssignment("601", "1001", "301").getStatusId());
        assertEquals("4", statusRow("1001", "601").optString("statusId"));
        // The second hand-in succeeds and stores three answer rows on the server.
        assertEquals(3, answersOnServer("1001", "601").size());
    }

    /** One question is rectified from the marked view; it is saved and marked rectified. */
    @Test
    public void rectifyOneQuestion() throws Exception {
        login("stu1", "pass1");
        download(A603);
        pause();
        // Assignment 603's open button starts CorrectInfoActivity, the marked view, instead of the
        // answer screen.
        homeScreen.pause().resume();
        waitForRow(A603).findViewById(R.id.btn_vila_open).performClick();
        CorrectInfoActivity marked = Robolectric.buildActivity(CorrectInfoActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        ListView questionList = marked.findViewById(R.id.lv_aci_questionInfo);
        // populateItems lays out the list's rows so that getChildAt can reach the second row.
        shadowOf(questionList).populateItems();
        pause();
        questionList.getChildAt(1).findViewById(R.id.btn_vilqi_operation).performClick();
        Intent toRectify = shadowOf(marked).getNextStartedActivity();
        // The second row's button opens the answer screen in mode 2, for question 6032 only.
        assertEquals(2, toRectify.getIntExtra("mode", 0));
        assertEquals("6032", toRectify.getStringExtra("questionId"));
        AnswerActivity answer = Robolectric.buildActivity(AnswerActivity.class, toRectify).setup().get();
        assertEquals(View.GONE, answer.findViewById(R.id.btn_aa_nextQuestion).getVisibility());
        assertEquals(View.GONE, answer.findViewById(R.id.btn_aa_submit).getVisibility());
        // Only that one question is shown, so next and submit are hidden and the counter reads
        // "2/2".
        assertEquals("2/2", ((TextView) answer.findViewById(R.id.tv_aa_numInfo)).getText().toString());

        stroke(paintView(answer), 20, 100, 300, 100);
        // Back saves with no dialog to confirm. Question 6032 gets needCorrect "2" and its drawing
        // file, while 6031 stays at "0".
        TestSupport.pressBack(answer);
        TestSupport.waitFor("saved", answer::isFinishing);
        Map<String, QuestionSummary> stored = stored("603", "1001");
        assertEquals("2", stored.get("6032").getNeedCorrect());
        assertEquals("0", stored.get("6031").getNeedCorrect());
        assertTrue(new File(AppUtils.getAnswerPath("1001", "603") + "/603/6032_a.kdl").exists());
    }
}
