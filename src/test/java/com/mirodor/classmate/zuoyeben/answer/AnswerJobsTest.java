package com.mirodor.classmate.zuoyeben.answer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.mirodor.classmate.zuoyeben.R;
import com.mirodor.classmate.zuoyeben.TestSupport;
import com.mirodor.classmate.zuoyeben.common.AppPaths;
import com.mirodor.classmate.zuoyeben.common.AppUtils;
import com.mirodor.classmate.zuoyeben.common.MyApplication;
import com.mirodor.classmate.zuoyeben.database.DataRepository;
import com.mirodor.classmate.zuoyeben.model.Homework;
import com.mirodor.classmate.zuoyeben.model.QuestionSummary;
import com.mirodor.classmate.zuoyeben.stubs.SchoolServer;
import com.mirodor.classmate.zuoyeben.ui.HomeActivity;
import com.mirodor.classmate.zuoyeben.ui.SplashActivity;
import com.mirodor.classmate.zuoyeben.ui.adapter.AssignmentAdapter;
import com.mirodor.classmate.zuoyeben.ui.answer.AnswerActivity;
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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The jobs of the answer screen (issue 5), from the home screen's download and open. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AnswerJobsTest {
    private SchoolServer server;
    private DataRepository repo;
    private HomeActivity home;

    @Before
    public void setUp() {
        server = TestSupport.start();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        repo = new DataRepository(RuntimeEnvironment.getApplication());
        // the first-run prompt was seen before
        AppUtils.setPreferenceInt(RuntimeEnvironment.getApplication(), "RUN_COUNT", 1);
    }

    // ---- the way there: log in, download on the home screen, open ----

    private void login(String account, String password) {
        Intent toLogin = shadowOf(Robolectric.buildActivity(SplashActivity.class).setup().get()).getNextStartedActivity();
        final Activity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
        ((EditText) login.findViewById(R.id.et_al_account)).setText(account);
        EditText passwordInput = login.findViewById(R.id.et_al_password);
        passwordInput.setText(password);
        shadowOf(login).setCurrentFocus(passwordInput);
        login.findViewById(R.id.btn_al_login).performClick();
        TestSupport.waitFor("login", () -> shadowOf(login).peekNextStartedActivity() != null);
        home = Robolectric.buildActivity(HomeActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
    }

    /** Downloads an assignment as the home screen's row does and answers the row's item. */
    private Homework download(String userId, String assignmentId, String classId, String statusId) {
        Homework item = new Homework();
        item.setAssignmentId(assignmentId);
        item.setUserId(userId);
        item.setClassId(classId);
        item.setStatusId(statusId);
        AssignmentAdapter adapter = new AssignmentAdapter(home, new ArrayList<Homework>(), new Handler(Looper.getMainLooper()));
        adapter.startDownload(item, assignmentId);
        TestSupport.waitFor("download", () -> repo.findEntry(assignmentId, userId, classId) != null
                && MyApplication.getItems().isEmpty());
        return item;
    }

    /** Opens the downloaded assignment as the home screen's open button does. */
    private AnswerActivity open(Homework item) {
        new AssignmentAdapter(home, new ArrayList<Homework>(), new Handler(Looper.getMainLooper())).openAssignment(item);
        Intent intent = shadowOf(home).getNextStartedActivity();
        System.out.println("DBG open " + intent + " " + (intent == null ? "" : intent.getExtras()));
        return Robolectric.buildActivity(AnswerActivity.class, intent).setup().get();
    }

    // ---- what a user does on the screen ----

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        TestSupport.waitFor("click", () -> true);
    }

    /** Checks the option with this letter in the answer area shown. */
    private static void choose(AnswerActivity activity, int areaId, String letter) {
        ViewGroup area = activity.findViewById(areaId);
        List<View> found = new ArrayList<View>();
        area.findViewsWithText((ArrayList<View>) (List<?>) found, letter, View.FIND_VIEWS_WITH_TEXT);
        for (View v : found) {
            if (((TextView) v).getText().toString().equals(letter)) {
                v.performClick();
                return;
            }
        }
        throw new AssertionError("no option " + letter);
    }

    private static boolean isChecked(AnswerActivity activity, int areaId, String letter) {
        ArrayList<View> found = new ArrayList<View>();
        activity.findViewById(areaId).findViewsWithText(found, letter, View.FIND_VIEWS_WITH_TEXT);
        for (View v : found) {
            if (((TextView) v).getText().toString().equals(letter)) {
                return ((CompoundButton) v).isChecked();
            }
        }
        throw new AssertionError("no option " + letter);
    }

    private static PaintView paintView(AnswerActivity activity) {
        return (PaintView) ((LinearLayout) activity.findViewById(R.id.ln_aa_paint)).getChildAt(0);
    }

    /** A finger stroke on the drawing. */
    private static void stroke(View view, float x0, float y0, float x1, float y1) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i, MotionEvent.ACTION_MOVE,
                    x0 + (x1 - x0) * i / 10f, y0 + (y1 - y0) * i / 10f, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 11, MotionEvent.ACTION_UP, x1, y1, 0));
    }

    /** The colour of the saved drawing (background, image and strokes) at a point. */
    private static int pixel(AnswerActivity activity, int x, int y) {
        Bitmap bitmap = paintView(activity).getBitmap();
        if (bitmap == null || y >= bitmap.getHeight()) {
            return Color.WHITE;
        }
        return bitmap.getPixel(x, y);
    }

    private Map<String, QuestionSummary> stored(String assignmentId, String userId) {
        Map<String, QuestionSummary> byId = new HashMap<String, QuestionSummary>();
        for (QuestionSummary q : repo.listLinks(assignmentId, userId)) {
            byId.put(q.getQuestionId(), q);
        }
        return byId;
    }

    private static boolean toastShown(String text) {
        return ShadowToast.showedToast(text);
    }

    /** A user's pause between two taps (the app drops taps repeated within 2 seconds). */
    private static void pause() {
        try {
            Thread.sleep(2100);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    private void pressBack(Activity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        TestSupport.waitFor("back", () -> true);
    }

    /** Clicks the positive button of the dialog on screen. */
    private static void confirm() {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.positiveButton).performClick();
    }

    private JSONObject statusRow(String userId, String assignmentId) {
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

    /** Job 1: one question after the other; single, multiple and cloze answers kept per question. */
    @Test
    public void answersAreKeptPerQuestion() throws Exception {
        server.data.insert("questions", new JSONObject().put("questionId", 6014).put("assignmentId", 601)
                .put("questionNum", 4).put("questionName", "选择填空").put("questionType", 3).put("score", 0)
                .put("subScore", 0).put("optionsNum", 4).put("answer", "ABC").put("subQuestionCount", 3)
                .put("description", "(1) (2) (3)"));
        login("stu1", "pass1");
        AnswerActivity answer = open(download("1001", "601", "301", "1"));

        TextView number = answer.findViewById(R.id.tv_aa_numInfo);
        assertEquals("1/4", number.getText().toString());
        assertTrue(shadowOf((android.webkit.WebView) answer.findViewById(R.id.wv_aa_question)).getLastLoadedUrl()
                .endsWith("/original/601/6011/6011.html"));
        assertFalse(answer.findViewById(R.id.btn_aa_lastQuestion).isEnabled());
        choose(answer, R.id.ln_aa_objAnswer, "B");
        click(answer, R.id.btn_aa_nextQuestion);
        choose(answer, R.id.ln_aa_objAnswer, "C");
        choose(answer, R.id.ln_aa_objAnswer, "A");
        click(answer, R.id.btn_aa_nextQuestion);
        click(answer, R.id.btn_aa_nextQuestion);
        assertEquals("4/4", number.getText().toString());
        choose(answer, R.id.ln_aa_objMultChoice, "C");
        click(answer, R.id.ib_aa_nextSub);
        assertEquals("2. ", ((TextView) answer.findViewById(R.id.tv_aa_subNum)).getText().toString());
        choose(answer, R.id.ln_aa_objMultChoice, "A");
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
     * Job 2: the pen pop-up's colour, width, shape, eraser and clear; the drawing is saved as the
     * question's answer image and shown again when the question comes back.
     */
    @Test
    public void handwritingWithThePenPopup() {
        login("stu1", "pass1");
        AnswerActivity answer = open(download("1001", "601", "301", "1"));
        PaintView paint = paintView(answer);

        click(answer, R.id.btn_aa_pen);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        View tools = popup.getContentView();
        tools.findViewById(R.id.rb_vpp_colorRed).performClick();
        tools.findViewById(R.id.rb_vpp_size5).performClick();
        stroke(paint, 20, 100, 300, 100);
        assertEquals(Color.RED, pixel(answer, 160, 100));
        assertEquals(Color.WHITE, pixel(answer, 160, 115));

        // the eraser (the biggest) takes it away again
        tools.findViewById(R.id.rb_vpp_setEraser).performClick();
        assertEquals(View.VISIBLE, tools.findViewById(R.id.rg_vpe_eraserSize).getVisibility());
        assertEquals(View.GONE, tools.findViewById(R.id.ln_vpp_penOptions).getVisibility());
        tools.findViewById(R.id.rb_vpe_size6).performClick();
        stroke(paint, 100, 100, 220, 100);
        assertEquals(Color.WHITE, pixel(answer, 160, 100));
        assertEquals(Color.RED, pixel(answer, 40, 100));

        // back to the pen: a rectangle is drawn as its outline
        tools.findViewById(R.id.rb_vpp_setPen).performClick();
        tools.findViewById(R.id.rb_vpp_colorBlue).performClick();
        tools.findViewById(R.id.rb_vpp_shapeRect).performClick();
        stroke(paint, 50, 220, 250, 300);
        assertEquals(Color.BLUE, pixel(answer, 50, 260));
        assertEquals(Color.WHITE, pixel(answer, 150, 260));

        // clear, after its confirmation
        tools.findViewById(R.id.rb_vpp_setClear).performClick();
        tools.findViewById(R.id.btn_vpp_clearOk).performClick();
        assertFalse(popup.isShowing());
        assertFalse(paint.hasDrawing());
        assertEquals(Color.WHITE, pixel(answer, 50, 260));

        // a drawing is the question's answer image, shown again when the question comes back
        stroke(paint, 20, 160, 300, 160);
        click(answer, R.id.btn_aa_nextQuestion);
        File image = new File(AppUtils.getAnswerPath("1001", "601") + "/601/6011_a.kdl");
        TestSupport.waitFor("answer image", image::exists);
        assertEquals(Color.WHITE, pixel(answer, 160, 160));
        click(answer, R.id.btn_aa_lastQuestion);
        assertEquals(Color.BLUE, pixel(answer, 160, 160));
    }

    /** Job 3: a photo from the camera, cropped, handed back and placed into the drawing. */
    @Test
    public void photoIsCroppedAndInserted() throws Exception {
        login("stu1", "pass1");
        AnswerActivity answer = open(download("1001", "601", "301", "1"));

        pause();
        click(answer, R.id.btn_aa_camera);
        Intent toCrop = shadowOf(answer).getNextStartedActivity();
        assertEquals(CropPicActivity.class.getName(), toCrop.getComponent().getClassName());
        CropPicActivity crop = Robolectric.buildActivity(CropPicActivity.class, toCrop).setup().get();
        Intent camera = shadowOf(crop).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // the camera's picture, where the code asked for it
        Bitmap photo = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLACK);
        new File(AppPaths.cropPicFile).getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(AppPaths.cropPicFile)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(crop).receiveResult(camera, Activity.RESULT_OK, null);

        // a crop rectangle drawn on the picture, then crop and done
        View overlay = ((ViewGroup) crop.findViewById(R.id.frame)).getChildAt(1);
        stroke(overlay, 100, 100, 260, 220);
        assertTrue(crop.findViewById(R.id.btn_crop).isEnabled());
        click(crop, R.id.btn_crop);
        click(crop, R.id.btn_finish);
        TestSupport.waitFor("cropped", crop::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        Intent result = shadowOf(crop).getResultIntent();
        assertEquals(AppPaths.cropPicFile, result.getStringExtra("cropedPath"));

        shadowOf(answer).receiveResult(toCrop, Activity.RESULT_OK, result);
        ShadowWindowManagerImpl windows = Shadow.extract(answer.getWindowManager());
        View picture = windows.getViews().get(windows.getViews().size() - 1);
        picture.findViewById(R.id.btn_vcp_insert).performClick();
        assertFalse(windows.getViews().contains(picture));
        assertTrue(paintView(answer).hasDrawing());
    }

    /** Job 4: a time-limited assignment counts down and is handed in when the time is over. */
    @Test
    public void timeOverHandsIn() {
        login("stu1", "pass1");
        Homework item = download("1001", "601", "301", "1");
        // opened before, with the answer time ending in 2 seconds
        Homework entry = repo.findEntry("601", "1001", "301");
        entry.setEndAnswerTime(String.valueOf(System.currentTimeMillis() / 1000 + 2));
        repo.updateRows(entry.toContentValues(), "601", "1001", "301");
        AnswerActivity answer = open(item);

        TextView remain = answer.findViewById(R.id.tv_aa_remainTime);
        System.out.println("DBG remain [" + remain.getText() + "] " + shadowOf(home).peekNextStartedActivity());
        assertTrue(remain.getText().toString().matches("00:00:0[12]"));
        choose(answer, R.id.ln_aa_objAnswer, "D");
        TestSupport.waitFor("hand-in", answer::isFinishing);
        System.out.println("DBG status " + repo.findEntry("601", "1001", "301").getStatusId() + " latest " + ShadowToast.getTextOfLatestToast() + " count " + ShadowToast.shownToastCount() + " server " + answersOnServer("1001", "601") + " next " + shadowOf(answer).peekNextStartedActivity());
        assertTrue(toastShown(answer.getString(R.string.submit_succeed)));
        assertEquals("4", repo.findEntry("601", "1001", "301").getStatusId());
        assertEquals("4", statusRow("1001", "601").optString("statusId"));
        Map<String, String> handedIn = new HashMap<String, String>();
        for (JSONObject row : answersOnServer("1001", "601")) {
            handedIn.put(row.optString("questionId"), row.optString("studentObjAnswer"));
        }
        assertEquals("D", handedIn.get("6011"));
        assertEquals(3, handedIn.size());
    }

    /** Job 5: save and leave keeps it "answering"; opening it again shows the answers and drawing. */
    @Test
    public void saveAndLeaveThenReopen() {
        login("stu1", "pass1");
        Homework item = download("1001", "601", "301", "1");
        AnswerActivity answer = open(item);
        choose(answer, R.id.ln_aa_objAnswer, "C");
        stroke(paintView(answer), 20, 100, 300, 100);
        pressBack(answer);
        confirm();
        TestSupport.waitFor("saved", answer::isFinishing);
        assertEquals("2", repo.findEntry("601", "1001", "301").getStatusId());
        assertEquals("C", stored("601", "1001").get("6011").getStudentObjAnswer());

        item.setStatusId("2");
        AnswerActivity again = open(item);
        assertTrue(isChecked(again, R.id.ln_aa_objAnswer, "C"));
        assertEquals(Color.BLACK, pixel(again, 160, 99));
    }

    /**
     * Job 6: the hand-in packs and uploads the answers and images; a failure marks it answered
     * (3) and says so; a refused token logs out.
     */
    @Test
    public void handInSucceedsFailsOrLogsOut() {
        login("stu1", "pass1");
        Homework item = download("1001", "601", "301", "1");

        // the server cannot be reached
        String serverUrl = MyApplication.getServerUrl();
        AnswerActivity answer = open(item);
        choose(answer, R.id.ln_aa_objAnswer, "B");
        MyApplication.setServerUrl("http://127.0.0.1:1");
        click(answer, R.id.btn_aa_submit);
        confirm();
        TestSupport.waitFor("failed hand-in", answer::isFinishing);
        assertTrue(toastShown(answer.getString(R.string.submit_failed)));
        assertEquals("3", repo.findEntry("601", "1001", "301").getStatusId());
        MyApplication.setServerUrl(serverUrl);

        // the server forgot the token
        item.setStatusId("2");
        answer = open(item);
        server.data.revoke(com.mirodor.classmate.zuoyeben.UserSession.getInstance().getTokenId());
        pause();
        click(answer, R.id.btn_aa_submit);
        confirm();
        AnswerActivity refused = answer;
        TestSupport.waitFor("logout", refused::isFinishing);
        assertEquals(LoginActivity.class.getName(), shadowOf(refused).getNextStartedActivity().getComponent().getClassName());
        assertTrue(answersOnServer("1001", "601").isEmpty());
    }
}
