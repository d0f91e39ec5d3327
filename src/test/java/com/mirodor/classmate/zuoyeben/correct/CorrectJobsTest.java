/*
 * Robolectric tests that drive the marking screen CorrectActivity against a real DataRepository
 * and real files on disk. setUp seeds two questions with their HTML pages and two student papers,
 * each with a report row, a group row, answer rows and a PNG handwriting file, and it pre-marks
 * one answer. Each test calls open, which fills the UserSession singleton and only then builds the
 * activity, because the screen reads that selection as it opens. Helpers tap controls and idle the
 * paused main looper after each action. The tests then check widgets, toasts, stored answer rows
 * and the group status.
 */
package com.mirodor.classmate.zuoyeben.correct;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.mirodor.classmate.zuoyeben.R;
import com.mirodor.classmate.zuoyeben.TestSupport;
import com.mirodor.classmate.zuoyeben.UserSession;
import com.mirodor.classmate.zuoyeben.common.AppUtils;
import com.mirodor.classmate.zuoyeben.database.AssignmentDatabaseHelper;
import com.mirodor.classmate.zuoyeben.database.DataRepository;
import com.mirodor.classmate.zuoyeben.model.AssignmentInfo;
import com.mirodor.classmate.zuoyeben.model.HomeworkDetail;
import com.mirodor.classmate.zuoyeben.model.Question;
import com.mirodor.classmate.zuoyeben.model.QuestionInfo;
import com.mirodor.classmate.zuoyeben.model.StudentAssignment;
import com.mirodor.classmate.zuoyeben.model.StudentInfo;
import com.mirodor.classmate.zuoyeben.ui.ECHomeActivity;
import com.mirodor.classmate.zuoyeben.ui.answer.handwrite.PaintView;
import com.mirodor.classmate.zuoyeben.ui.correct.CorrectActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileWriter;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * Issue 9: marking one paper in CorrectActivity. Each test starts from what the marking list
 * (ChooseActivity) leaves behind: the marker's question package (correctQuestion rows and the
 * question pages under hupi/<marker>/<asm>/original), each downloaded paper (stuAsmStatus, stuAsm
 * and stuAnswer rows, the handwriting under hupi/<marker>/<asm>/answer/<stu>/<asm>) and the
 * selection handed over in UserSession.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h768dp-land-mdpi")
public class CorrectJobsTest {
    /**
     * The marker id is the user id of the session, the question rows and the report rows, and it
     * is the root of every page and answer path. The remark test keeps only remark rows under this
     * id.
     */
    private static final String MARKER = "1001";
    private static final String ASM = "9001";
    /**
     * STU_A is added first in setUp and STU_B second, so they sit at index 0 and 1 of the students
     * list, which open relies on.
     */
    private static final String STU_A = "1002";
    private static final String STU_B = "1003";
    /**
     * Q_CHOICE is type "1" with key "A" and a full mark of 5. Q_HAND is type "5" with a full mark
     * of 10 and no key, and it is the only question given a handwriting file.
     */
    private static final String Q_CHOICE = "501";
    private static final String Q_HAND = "502";

    private Application app;
    private DataRepository repo;
    /**
     * Filled by paper in call order and handed to the session unchanged by open.
     */
    private final List<StudentInfo> students = new ArrayList<StudentInfo>();

    @Before
    public void setUp() throws Exception {
        TestSupport.start();
        app = RuntimeEnvironment.getApplication();
        // The session user matches the id the seeded rows and paths are keyed by.
        UserSession.getInstance().setUserId(MARKER);
        UserSession.getInstance().setTokenId("token");
        // Flag 1 gives the Chinese texts asserted below, such as "第1题", and the zh-cn remark rows.
        language(1);
        repo = new DataRepository(app);
        repo.saveQuestions(Arrays.asList(question(Q_CHOICE, "1", "5", "A"), question(Q_HAND, "5", "10", "")));
        for (String q : new String[]{Q_CHOICE, Q_HAND}) {
            // The layout is the original root, then ASM/q/q.html. The first test checks that the
            // WebView loaded URL ends with this path.
            File page = new File(AppUtils.getOriginalPathK(MARKER, ASM) + "/" + ASM + "/" + q + "/" + q + ".html");
            page.getParentFile().mkdirs();
            FileWriter w = new FileWriter(page);
            w.write("<html><body>question " + q + "</body></html>");
            w.close();
        }
        paper(STU_A, "王芳");
        paper(STU_B, "赵强");
        // STU_A's choice answer was marked before: 3 of 5, a remark and need-correct.
        QuestionInfo marked = repo.findQuestionInfo(Q_CHOICE, ASM, STU_A);
        // Score 3 of 5, a remark, need-correct and corrected are all set. Because corrected is
        // "1", the by-question test finds STU_A's paper wholly marked after only the handwritten
        // answer.
        marked.setStudentScore("3");
        marked.setRemark("再想想");
        marked.setNeedCorrect("1");
        marked.setCorrected("1");
        repo.updateQuestionInfo(Q_CHOICE, ASM, STU_A, marked.toContentValues());
    }

    /**
     * Builds the marker-side question row. full is the full mark and key the objective answer,
     * which is empty for the handwritten question.
     */
    private static Question question(String id, String type, String full, String key) {
        Question q = new Question();
        q.setQuestionId(id);
        q.setAssignmentId(ASM);
        q.setUserId(MARKER);
        q.setQuestionType(type);
        q.setScore(full);
        q.setObjAnswer(key);
        return q;
    }

    /** One downloaded paper: its report, its group row, its answers and its handwriting. */
    private void paper(String stu, String name) throws Exception {
        StudentInfo info = new StudentInfo();
        info.setStudentId(stu);
        info.setStudentName(name);
        students.add(info);
        StudentAssignment report = new StudentAssignment();
        report.setAssignmentId(ASM);
        report.setUserId(MARKER);
        report.setStuId(stu);
        report.setClassId("301");
        // The report starts at status "5" with cycle count "0". The rectify test raises the cycle
        // count to "1".
        report.setStatusId("5");
        report.setCycleCount("0");
        repo.saveStudentAssignments(Arrays.asList(report));
        // The group row is keyed by the student as its user. groupStatus reads its status, which
        // the tests watch move from "5" to "6" or "7".
        AssignmentInfo group = new AssignmentInfo();
        group.setAssignmentId(ASM);
        group.setUserId(stu);
        group.setClassId("301");
        group.setStatusId("5");
        repo.insertAssignmentInfo(group);
        List<QuestionInfo> answers = new ArrayList<QuestionInfo>();
        // Both students answered B against key A, and both start with score 0, an empty remark and
        // need-correct 0.
        answers.add(answer(stu, Q_CHOICE, "1", "5", "A", "B"));
        answers.add(answer(stu, Q_HAND, "5", "10", "", ""));
        repo.saveQuestionInfos(answers);
        // A 40 by 30 PNG is written where the screen loads handwriting. Only Q_HAND gets one, so
        // the choice question's path stays absent until marking saves an annotated image there.
        BufferedImage ink = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
        File kdl = new File(kdlPath(stu, Q_HAND));
        kdl.getParentFile().mkdirs();
        ImageIO.write(ink, "png", kdl);
    }

    /**
     * Student-side answer row. given is the student's objective answer, and the subjective file
     * name q + "_a.kdl" matches what kdlPath builds.
     */
    private static QuestionInfo answer(String stu, String q, String type, String full, String key, String given) {
        QuestionInfo a = new QuestionInfo();
        a.setQuestionId(q);
        a.setAssignmentId(ASM);
        a.setUserId(stu);
        a.setQuestionType(type);
        a.setScore(full);
        a.setObjAnswer(key);
        a.setStudentObjAnswer(given);
        a.setStudentScore("0");
        a.setRemark("");
        a.setNeedCorrect("0");
        a.setStudentSubjFile(q + "_a.kdl");
        return a;
    }

    /**
     * For STU_B and Q_HAND this is the answer root for MARKER, ASM and STU_B followed by
     * "/9001/502_a.kdl".
     */
    private static String kdlPath(String stu, String q) {
        return AppUtils.getAnswerFilePath(MARKER, ASM, stu) + "/" + ASM + "/" + q + "_a.kdl";
    }

    private void language(int flag) {
        // commit writes synchronously, so syncLanguage and every screen opened afterwards see the
        // new flag.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("language", flag).commit();
        AppUtils.syncLanguage(app);
    }

    /** What ChooseHandler hands over (messages 12 and 13), then the screen as it opens. */
    private CorrectActivity open(String watchMode, int listMode, String stu, String q) {
        // Questions come back in the repository's order. The index set below assumes Q_CHOICE is
        // first.
        List<Question> questions = repo.listQuestions(ASM, MARKER);
        HomeworkDetail homework = new HomeworkDetail();
        homework.setAssignmentId(ASM);
        homework.setUserId(MARKER);
        UserSession s = UserSession.getInstance();
        s.setAssignment(homework);
        s.setStudents(students);
        s.setQuestions(questions);
        // The cached answers are read at open time, so a mark saved in an earlier step shows when
        // the same student is reopened.
        s.setCachedAnswers(repo.listQuestionInfos(ASM, stu));
        s.setSelectedStuId(stu);
        s.setSelectedQuesId(q);
        s.setListMode(listMode);
        // The indexes are derived from the ids to match the students list order and the question
        // order.
        s.setSelectedStuIndex(stu.equals(STU_A) ? 0 : 1);
        s.setSelectedQuesIndex(q.equals(Q_CHOICE) ? 0 : 1);
        s.setWatchMode(watchMode);
        // setup runs the create, start and resume steps. The idle that follows runs the work the
        // screen posted, such as loading and layout, before any assertion.
        CorrectActivity activity = Robolectric.buildActivity(CorrectActivity.class).setup().get();
        idle();
        return activity;
    }

    private static void idle() {
        // With the paused looper, posted runnables run only when the looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps a view; Next and Previous ignore a tap within 500 ms of the last, so those wait first. */
    private static void tap(CorrectActivity a, int id) {
        if (id == R.id.btn_ac_next || id == R.id.btn_ac_pre) {
            try {
                // 520 ms leaves a 20 ms margin over the 500 ms window. Other controls are tapped
                // at once.
                Thread.sleep(520);
            } catch (InterruptedException e) {
                // An interruption fails the test instead of forcing every caller to declare the
                // checked exception.
                throw new AssertionError(e);
            }
        }
        // performClick is followed by idle so that saving or moving on, posted by the click,
        // finishes before the caller reads views.
        a.findViewById(id).performClick();
        idle();
    }

    private static String text(CorrectActivity a, int id) {
        // Works for any TextView subclass, so the score and remark fields can be read as well as
        // the labels.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static boolean checked(CorrectActivity a, int id) {
        return ((CheckBox) a.findViewById(id)).isChecked();
    }

    /** Opens the remark pop-up and answers its list. */
    private static ListView remarks(CorrectActivity a) {
        // The list is looked up in the latest PopupWindow Robolectric recorded, so it must be read
        // right after the tap that opens it.
        tap(a, R.id.ac_remark_spinner_rl);
        return (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.lv_vpl_itemList);
    }

    private static PaintView pen(CorrectActivity a) {
        // The pen is taken to be the first child of paintLayout.
        return (PaintView) ((ViewGroup) a.findViewById(R.id.paintLayout)).getChildAt(0);
    }

    /**
     * One down, move and up gesture from (20, 20) to (60, 70), 10 ms apart. The helper sets no
     * tool type, and the pen-only check relies on this stroke not counting as pen input.
     */
    private static void stroke(View v) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 60, 70, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 60, 70, 0));
        idle();
    }

    private QuestionInfo stored(String stu, String q) {
        // Reads the row fresh from the repository, so assertions see what the screen wrote rather
        // than the session's cached answers.
        return repo.findQuestionInfo(q, ASM, stu);
    }

    private String groupStatus(String stu) {
        return repo.findAssignmentInfo(ASM, stu).getStatusId();
    }

    private static String toast() {
        // Gives null when no toast was shown. ShadowToast keeps the latest toast across steps, so
        // a step that shows none still reports the older text.
        return ShadowToast.getTextOfLatestToast() == null ? null : ShadowToast.getTextOfLatestToast().toString();
    }

    @Test
    public void showsTheQuestionPageAndTheAnswerWithWhatWasSavedBefore() {
        // Watch mode "0" with list mode 0: normal marking by student, where info1 is the student
        // name and info2 the question number.
        CorrectActivity a = open("0", 0, STU_A, Q_CHOICE);
        assertEquals("王芳", text(a, R.id.tv_ac_info1));
        assertEquals("第1题", text(a, R.id.tv_ac_info2));
        assertEquals(a.getString(R.string.correctInfo), text(a, R.id.tv_ac_correctInfo));
        assertTrue(shadowOf((WebView) a.findViewById(R.id.wv_ac_question)).getLastLoadedUrl()
                .endsWith("/hupi/" + MARKER + "/" + ASM + "/original/" + ASM + "/" + Q_CHOICE + "/" + Q_CHOICE + ".html"));
        // Student answer B and key A come from the answer row. The score 3, the remark and the
        // tick come from the mark seeded in setUp, not the defaults.
        assertEquals("B", text(a, R.id.tv_ac_stu_answer));
        assertEquals("A", text(a, R.id.tv_ac_correct_answer));
        assertEquals("3", text(a, R.id.et_ac_score));
        assertEquals("5", text(a, R.id.tv_ac_all_score));
        assertEquals("再想想", text(a, R.id.et_ac_remark));
        assertTrue(checked(a, R.id.cb_ac_needcorrect));

        // The handwritten answer lies under the marker's pen.
        CorrectActivity b = open("0", 0, STU_B, Q_HAND);
        assertEquals("第2题", text(b, R.id.tv_ac_info2));
        assertEquals("10", text(b, R.id.tv_ac_all_score));
        assertEquals("", text(b, R.id.tv_ac_stu_answer));
        assertFalse(checked(b, R.id.cb_ac_needcorrect));
        // Draws the pen view into a bitmap. The shadow bitmap's description names what was drawn
        // into it, so the handwriting path showing up proves the file lies under the pen.
        PaintView pen = pen(b);
        Bitmap screen = Bitmap.createBitmap(pen.getWidth(), pen.getHeight(), Bitmap.Config.ARGB_8888);
        pen.draw(new Canvas(screen));
        assertTrue(shadowOf(screen).getDescription().contains(kdlPath(STU_B, Q_HAND)));
    }

    @Test
    public void keypadGivesTheMarkAndSetsNeedCorrectBelowTheFullMark() {
        CorrectActivity a = open("0", 0, STU_A, Q_CHOICE);
        // Clearing empties the score and unticks need-correct.
        tap(a, R.id.clear);
        assertEquals("", text(a, R.id.et_ac_score));
        assertFalse(checked(a, R.id.cb_ac_needcorrect));
        // 4 is below the full mark of 5, so need-correct is ticked automatically.
        tap(a, R.id.btn_ac_digit4);
        assertEquals("4", text(a, R.id.et_ac_score));
        assertTrue(checked(a, R.id.cb_ac_needcorrect));
        tap(a, R.id.dot);
        tap(a, R.id.btn_ac_digit5);
        assertEquals("4.5", text(a, R.id.et_ac_score));
        // A second digit after the point is refused with the accurate_to_01 toast, so scores keep
        // one decimal place.
        tap(a, R.id.btn_ac_digit1);
        assertEquals(a.getString(R.string.accurate_to_01), toast());
        tap(a, R.id.clear);
        // A point on an empty field becomes "0.", which is below full and so ticks the box.
        tap(a, R.id.dot);
        assertEquals("0.", text(a, R.id.et_ac_score));
        assertTrue(checked(a, R.id.cb_ac_needcorrect));
        // good gives the full mark 5 and unticks. middle gives "3.0" here, written with a decimal
        // unlike good's "5", and ticks. poor gives "0".
        tap(a, R.id.good);
        assertEquals("5", text(a, R.id.et_ac_score));
        assertFalse(checked(a, R.id.cb_ac_needcorrect));
        tap(a, R.id.middle);
        assertEquals("3.0", text(a, R.id.et_ac_score));
        assertTrue(checked(a, R.id.cb_ac_needcorrect));
        tap(a, R.id.poor);
        assertEquals("0", text(a, R.id.et_ac_score));
        // Appending 7 would go above the full mark of 5, so it is refused with a toast and the
        // field keeps "0".
        tap(a, R.id.btn_ac_digit7);
        assertEquals(a.getString(R.string.over_question_max_score), toast());
        assertEquals("0", text(a, R.id.et_ac_score));

        // With auto-judging switched off in the settings the flag is left to the marker.
        TestSupport.switchSetting("is_auto_judge_rectify");
        // After the switch, a mark of 2 of 5 leaves the box unticked.
        CorrectActivity b = open("0", 0, STU_B, Q_CHOICE);
        tap(b, R.id.btn_ac_digit2);
        assertEquals("2", text(b, R.id.et_ac_score));
        assertFalse(checked(b, R.id.cb_ac_needcorrect));
    }

    @Test
    public void remarksComeFromTheRemarkTableInTheUsersLanguage() {
        AssignmentDatabaseHelper helper = new AssignmentDatabaseHelper(app);
        // The fourth row belongs to user 2001, so only the first three are under the marker, and
        // one of those is English.
        String[][] rows = {{"r1", "写得很好", "zh-cn"}, {"r2", "Well done", "en"}, {"r3", "认真审题", "zh-cn"}, {"r4", "别人的评语", "zh-cn"}};
        for (int i = 0; i < rows.length; i++) {
            helper.getWritableDatabase().execSQL("INSERT INTO remark (userId, remarkId, remarkText, remarkLang) VALUES (?, ?, ?, ?)",
                    new Object[]{i == 3 ? "2001" : MARKER, rows[i][0], rows[i][1], rows[i][2]});
        }
        CorrectActivity a = open("0", 0, STU_A, Q_CHOICE);
        ListView list = remarks(a);
        // Three entries are listed: the leading "无" plus the marker's two zh-cn rows. The English
        // row and the other user's row are left out.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("无", list.getAdapter().getItem(0).toString());
        assertEquals("写得很好", list.getAdapter().getItem(1).toString());
        assertEquals("认真审题", list.getAdapter().getItem(2).toString());
        assertTrue(shadowOf(app).getLatestPopupWindow().isShowing());
        // Position 2 picks the second remark. Picking closes the pop-up and fills the remark
        // field, and Next then saves it.
        list.performItemClick(null, 2, 2);
        idle();
        assertFalse(shadowOf(app).getLatestPopupWindow().isShowing());
        assertEquals("认真审题", text(a, R.id.et_ac_remark));
        tap(a, R.id.btn_ac_next);
        assertEquals("认真审题", stored(STU_A, Q_CHOICE).getRemark());

        // "None" sends no remark, so the one stored before stays.
        CorrectActivity b = open("0", 0, STU_A, Q_CHOICE);
        list = remarks(b);
        // Position 0 is the leading none entry.
        list.performItemClick(null, 0, 0);
        idle();
        assertEquals("", text(b, R.id.et_ac_remark));
        tap(b, R.id.btn_ac_next);
        assertEquals("认真审题", stored(STU_A, Q_CHOICE).getRemark());

        // With flag 2 the list is "None" plus the marker's one English row.
        language(2);
        CorrectActivity c = open("0", 0, STU_B, Q_CHOICE);
        list = remarks(c);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("None", list.getAdapter().getItem(0).toString());
        assertEquals("Well done", list.getAdapter().getItem(1).toString());
    }

    @Test
    public void annotatesWithThePenAndSavesTheAnnotatedImage() {
        CorrectActivity a = open("0", 0, STU_A, Q_CHOICE);
        PaintView pen = pen(a);
        // Edit mode is on when the screen opens.
        assertTrue(checked(a, R.id.rb_ac_change_edit_mode));
        // Undo with nothing drawn shows the undo_limite toast and changes nothing.
        tap(a, R.id.btn_ac_undo);
        assertEquals(a.getString(R.string.undo_limite), toast());
        stroke(pen);
        assertTrue(pen.isDrawn());
        assertTrue(pen.canUndo());
        // Undo moves the stroke to the redo side, and redo moves it back.
        tap(a, R.id.btn_ac_undo);
        assertFalse(pen.canUndo());
        assertTrue(pen.canRedo());
        tap(a, R.id.btn_ac_redo);
        assertTrue(pen.canUndo());
        // Clearing removes the drawing and the undo history.
        tap(a, R.id.btn_ac_clear);
        assertFalse(pen.isDrawn());
        assertFalse(pen.canUndo());

        // Out of edit mode the pen does not write.
        ((CheckBox) a.findViewById(R.id.rb_ac_change_edit_mode)).setChecked(false);
        stroke(pen);
        assertFalse(pen.isDrawn());
        ((CheckBox) a.findViewById(R.id.rb_ac_change_edit_mode)).setChecked(true);
        stroke(pen);
        assertTrue(pen.isDrawn());
        // The choice question has no handwriting file, so the annotated image can only come from
        // saving.
        final File image = new File(kdlPath(STU_A, Q_CHOICE));
        assertFalse(image.exists());
        tap(a, R.id.btn_ac_next);
        // The save has not finished when the tap returns, so the test waits until the file has
        // content.
        TestSupport.waitFor("the annotated image", () -> image.length() > 0);

        // With pen-only input switched on in the settings a finger does not write, also after
        // the error book was opened.
        TestSupport.switchSetting("is_only_pen_input");
        // Going offline and opening the error book first checks that the pen-only setting still
        // holds on the next marking screen.
        UserSession.getInstance().setOffline(true);
        Robolectric.buildActivity(ECHomeActivity.class).setup();
        CorrectActivity b = open("0", 0, STU_B, Q_CHOICE);
        stroke(pen(b));
        assertFalse(pen(b).isDrawn());
    }

    @Test
    public void needCorrectTickIsSaved() {
        CorrectActivity a = open("0", 0, STU_B, Q_CHOICE);
        // good gives the full mark and unticks. A manual tap then ticks the box, and the stored
        // row keeps that tick with score 5.
        tap(a, R.id.good);
        assertFalse(checked(a, R.id.cb_ac_needcorrect));
        tap(a, R.id.cb_ac_needcorrect);
        tap(a, R.id.btn_ac_next);
        assertEquals("1", stored(STU_B, Q_CHOICE).getNeedCorrect());
        assertEquals("5", stored(STU_B, Q_CHOICE).getStudentScore());
    }

    // By student: the questions of one paper
    @Test
    public void nextAndPreviousThroughOnePaperSaveEachMarkAndEndMarked() {
        CorrectActivity a = open("0", 0, STU_B, Q_CHOICE);
        // With an empty score, Next is refused with the no_score toast and stays on question 1.
        tap(a, R.id.clear);
        tap(a, R.id.btn_ac_next);
        assertEquals(a.getString(R.string.no_score), toast());
        assertEquals("第1题", text(a, R.id.tv_ac_info2));

        tap(a, R.id.good);
        tap(a, R.id.btn_ac_next);
        assertEquals("第2题", text(a, R.id.tv_ac_info2));
        // info3 shows the current question position out of the two questions.
        assertEquals("2/2", text(a, R.id.tv_ac_info3));
        QuestionInfo first = stored(STU_B, Q_CHOICE);
        assertEquals("5", first.getStudentScore());
        // The full mark stays 5 beside the given score, and the row is flagged corrected.
        assertEquals("5", first.getScore());
        assertEquals("1", first.getCorrected());
        assertEquals("0", first.getNeedCorrect());

        // 8 of 10 is below full. Previous saves it with need-correct "1", and the group stays at
        // "5" because the paper is not finished.
        tap(a, R.id.btn_ac_digit8);
        tap(a, R.id.btn_ac_pre);
        assertEquals("第1题", text(a, R.id.tv_ac_info2));
        assertEquals("5", text(a, R.id.et_ac_score));
        assertEquals("8", stored(STU_B, Q_HAND).getStudentScore());
        assertEquals("1", stored(STU_B, Q_HAND).getNeedCorrect());
        assertEquals("5", groupStatus(STU_B));

        // At the first question, Previous only shows the reach_headmost_question toast.
        tap(a, R.id.btn_ac_pre);
        assertEquals(a.getString(R.string.reach_headmost_question), toast());
        tap(a, R.id.btn_ac_next);
        assertEquals("8", text(a, R.id.et_ac_score));
        // Next on the last question finishes the paper: a toast with the student's name, the
        // screen closes and the group moves to "7".
        tap(a, R.id.btn_ac_next);
        assertEquals("赵强的作业批改完成。", toast());
        assertTrue(a.isFinishing());
        assertEquals("7", groupStatus(STU_B));
    }

    // By question: one question across the papers
    @Test
    public void nextAndPreviousAcrossStudentsMovePapersToBeingMarked() {
        // List mode 1 walks one question across papers, so info1 is the question number and info2
        // the student name.
        CorrectActivity a = open("0", 1, STU_A, Q_HAND);
        assertEquals("第2题", text(a, R.id.tv_ac_info1));
        assertEquals("王芳", text(a, R.id.tv_ac_info2));
        tap(a, R.id.btn_ac_pre);
        assertEquals(a.getString(R.string.reach_headmost_student), toast());

        // Next saves 9 for STU_A and moves on to STU_B.
        tap(a, R.id.btn_ac_digit9);
        tap(a, R.id.btn_ac_next);
        assertEquals("赵强", text(a, R.id.tv_ac_info2));
        assertEquals("9", stored(STU_A, Q_HAND).getStudentScore());
        // STU_A's choice answer was marked before, so the whole paper is marked.
        assertEquals("7", groupStatus(STU_A));

        // STU_B's choice answer was never marked, so its group goes to "6" rather than "7". Next
        // on the last student shows a toast with the question number and closes the screen.
        tap(a, R.id.btn_ac_digit7);
        tap(a, R.id.btn_ac_next);
        assertEquals("7", stored(STU_B, Q_HAND).getStudentScore());
        assertEquals("6", groupStatus(STU_B));
        assertEquals("第2题批改完成。", toast());
        assertTrue(a.isFinishing());
    }

    // The rectify and check modes of the marking list (its watch mode) limit jobs 2, 4 and 6.
    @Test
    public void rectifyModeOnlyTicksNeedCorrectAndCheckModeOnlyLooks() {
        // Before opening in watch mode "1", STU_A's cycle count is raised to "1" and both answers
        // are flagged need-rectify.
        StudentAssignment report = repo.findStudentAssignment(ASM, MARKER, STU_A);
        report.setCycleCount("1");
        repo.updateStudentAssignment(report.toContentValues(), ASM, MARKER, report.getClassId(), STU_A);
        for (String q : new String[]{Q_CHOICE, Q_HAND}) {
            QuestionInfo info = stored(STU_A, q);
            info.setNeedRectify("1");
            repo.updateQuestionInfo(q, ASM, STU_A, info.toContentValues());
        }
        CorrectActivity a = open("1", 0, STU_A, Q_CHOICE);
        assertEquals(a.getString(R.string.rectifyInfo), text(a, R.id.tv_ac_correctInfo));
        View cover = a.findViewById(R.id.ln_ac_cover1);
        assertEquals(View.VISIBLE, cover.getVisibility());
        // The cover runs from the bottom of the need-correct row to the bottom of the right pane,
        // leaving only the tick box usable.
        assertEquals(a.findViewById(R.id.fl_correct_right).getHeight() - a.findViewById(R.id.ln_ac_needcorrect).getBottom(),
                cover.getLayoutParams().height);
        assertEquals("1/2", text(a, R.id.tv_ac_info3));
        // The tap unticks the tick seeded in setUp. Next stores need-correct "0" while the score
        // stays 3.
        tap(a, R.id.cb_ac_needcorrect);
        tap(a, R.id.btn_ac_next);
        assertEquals("第2题", text(a, R.id.tv_ac_info2));
        assertEquals("0", stored(STU_A, Q_CHOICE).getNeedCorrect());
        assertEquals("3", stored(STU_A, Q_CHOICE).getStudentScore());
        tap(a, R.id.btn_ac_next);
        assertEquals("王芳的作业批改完成。", toast());
        assertTrue(a.isFinishing());
        assertEquals("7", groupStatus(STU_A));

        // Watch mode "2" hides the bottom bar, shows the second cover and ignores the pen. Two
        // Next taps close the screen without storing anything, so corrected stays "0" and the
        // group stays "5".
        CorrectActivity b = open("2", 0, STU_B, Q_CHOICE);
        assertEquals(a.getString(R.string.checkInfo), text(b, R.id.tv_ac_correctInfo));
        assertEquals(View.GONE, b.findViewById(R.id.ln_ac_bottomBar).getVisibility());
        assertEquals(View.VISIBLE, b.findViewById(R.id.ln_ac_cover2).getVisibility());
        stroke(pen(b));
        assertFalse(pen(b).isDrawn());
        tap(b, R.id.btn_ac_next);
        tap(b, R.id.btn_ac_next);
        assertTrue(b.isFinishing());
        assertEquals("0", stored(STU_B, Q_CHOICE).getCorrected());
        assertEquals("5", groupStatus(STU_B));
    }

    @Test
    public void backSavesAndCloses() {
        CorrectActivity a = open("0", 0, STU_A, Q_HAND);
        // The back control saves 6 and closes. STU_A's choice answer was already marked, so the
        // paper becomes "7". Both are waited for because the saves finish after the tap.
        tap(a, R.id.btn_ac_digit6);
        tap(a, R.id.ll_ac_back);
        assertTrue(a.isFinishing());
        TestSupport.waitFor("the mark", () -> "6".equals(stored(STU_A, Q_HAND).getStudentScore()));
        TestSupport.waitFor("the paper marked", () -> "7".equals(groupStatus(STU_A)));

        CorrectActivity b = open("0", 0, STU_B, Q_HAND);
        tap(b, R.id.btn_ac_digit3);
        // The system back key saves the mark and flags the answer corrected just as the back
        // control does.
        TestSupport.pressBack(b);
        assertTrue(b.isFinishing());
        TestSupport.waitFor("the mark", () -> "3".equals(stored(STU_B, Q_HAND).getStudentScore()));
        assertEquals("1", stored(STU_B, Q_HAND).getCorrected());
    }

    @Test
    public void splitBetweenQuestionAndAnswerResizes() {
        CorrectActivity a = open("0", 0, STU_A, Q_CHOICE);
        View web = a.findViewById(R.id.wv_ac_question);
        View bar = a.findViewById(R.id.ll_ac_drag);
        int head = (int) a.getResources().getDimension(R.dimen.correct_head_height);
        // y puts the bar's midpoint 150 px below the header, so the question view becomes 150 px
        // tall.
        int y = head + bar.getHeight() / 2 + 150;
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 10, y, 0));
        idle();
        assertEquals(150, web.getLayoutParams().height);
        // The bar's top only reaches 150 after a layout pass.
        relayout(a);
        assertEquals(150, bar.getTop());

        // Up collapses the question view to 0. Down opens it to a middle height above 150, and a
        // second down makes it taller. Up from there returns to the middle height.
        tapIcon(a, R.id.iv_ac_expand_up);
        assertEquals(0, web.getLayoutParams().height);
        tapIcon(a, R.id.iv_ac_expand_down);
        int middle = web.getLayoutParams().height;
        assertTrue(middle > 150);
        tapIcon(a, R.id.iv_ac_expand_down);
        assertTrue(web.getLayoutParams().height > middle);
        tapIcon(a, R.id.iv_ac_expand_up);
        assertEquals(middle, web.getLayoutParams().height);
    }

    private static void tapIcon(CorrectActivity a, int id) {
        // Sends a raw down and up pair rather than performClick, then lays the screen out again so
        // the new height takes effect.
        View icon = a.findViewById(id);
        long t = SystemClock.uptimeMillis();
        icon.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        icon.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 5, 5, 0));
        relayout(a);
    }

    /** Robolectric's WebView keeps new layout params without asking for a layout, as a device does. */
    private static void relayout(CorrectActivity a) {
        a.findViewById(R.id.wv_ac_question).requestLayout();
        // Idling for 20 ms advances the paused clock so the requested layout pass runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }
}
