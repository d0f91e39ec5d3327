/*
 * Checks that the clear-data screen removes one kind of local data by age, using the kind set
 * through MyApplication.setTaskCount. Each test stores rows 2, 20 and 60 days old in the
 * DataRepository, often with detail rows, and passes a supplier that lists what remains.
 * clearInTurn then makes one folder per row and runs three clears in a fixed order: keep a month,
 * keep a week, clear all. Each clear works on what the one before it left, so the expected set
 * shrinks from ages {2, 20} to {2} to none, plus any names passed as kept.
 */
package com.mirodor.classmate.zuoyeben.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.mirodor.classmate.zuoyeben.R;
import com.mirodor.classmate.zuoyeben.TestSupport;
import com.mirodor.classmate.zuoyeben.UserSession;
import com.mirodor.classmate.zuoyeben.common.AppUtils;
import com.mirodor.classmate.zuoyeben.common.MyApplication;
import com.mirodor.classmate.zuoyeben.database.DataRepository;
import com.mirodor.classmate.zuoyeben.model.AssignmentRecord;
import com.mirodor.classmate.zuoyeben.model.FileInfo;
import com.mirodor.classmate.zuoyeben.model.Homework;
import com.mirodor.classmate.zuoyeben.model.HomeworkDetail;
import com.mirodor.classmate.zuoyeben.model.Question;
import com.mirodor.classmate.zuoyeben.model.QuestionSummary;
import com.mirodor.classmate.zuoyeben.model.ResourceInfo;
import com.mirodor.classmate.zuoyeben.ui.settings.ClearDataActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.TreeSet;
import java.util.function.Supplier;

/**
 * Clearing the local data of the kind that the last home screen set, keeping the last month,
 * then the last week, then nothing. Each kind holds rows 2, 20 and 60 days old, with their details
 * and their folders.
 */
@RunWith(RobolectricTestRunner.class)
public class ClearDataTest {
    /**
     * Seconds in a day, because now and every stored time are counted in seconds, not
     * milliseconds.
     */
    private static final long DAY = 86400;
    /**
     * There is one age on each side of each cut-off: 2 is inside a week, 20 is inside a month but
     * not a week, and 60 is past a month.
     */
    private static final int[] AGES = {2, 20, 60};

    private DataRepository dr;
    private String userId;
    private long now;

    @Before
    public void setUp() {
        TestSupport.start();
        TestSupport.login("stu1", "pass1");
        userId = UserSession.getInstance().getUserId();
        dr = new DataRepository(RuntimeEnvironment.getApplication());
        // Taken once per test, so every row's age and every cut-off the screen applies are
        // measured from nearly the same moment.
        now = System.currentTimeMillis() / 1000;
    }

    @Test
    public void assignments() throws IOException {
        for (int age : AGES) {
            Homework homework = new Homework();
            homework.setAssignmentId("a" + age);
            homework.setUserId(userId);
            homework.setClassId("301");
            homework.setAssignTime(ago(age));
            dr.insertAssignment(homework);
            QuestionSummary question = new QuestionSummary();
            question.setQuestionId("q" + age);
            question.setAssignmentId("a" + age);
            question.setUserId(userId);
            dr.saveQuestionSummaries(Collections.singletonList(question));
        }
        // Kind 0 with prefix "a". The supplier returns the assignment ids plus a marker "details
        // of aN" while question summaries remain for aN, which matches expected with details set
        // to true.
        clearInTurn(0, "a", () -> {
            TreeSet<String> left = new TreeSet<String>();
            for (Homework homework : dr.listAssignments(userId)) {
                left.add(homework.getAssignmentId());
            }
            for (int age : AGES) {
                if (!dr.listQuestionSummaries("a" + age, userId).isEmpty()) {
                    left.add("details of a" + age);
                }
            }
            return left;
        }, true);
    }

    @Test
    public void errorBook() throws IOException {
        for (int age : AGES) {
            // Create time and edit time are equal here, so only the age decides whether a mistake
            // is cleared.
            dr.insertUserError(error("e" + age, ago(age), ago(age)));
        }
        // an old mistake whose notes were edited since the last upload stays, with its folder
        dr.insertUserError(error("e99", ago(99), String.valueOf(now)));
        clearInTurn(1, "e", () -> {
            TreeSet<String> left = new TreeSet<String>();
            for (AssignmentRecord record : dr.listUserErrors(userId)) {
                left.add(record.getQuestionId());
            }
            return left;
        }, false, "e99");
    }

    @Test
    public void notebook() throws IOException {
        // ResourceInfo and FileInfo take int ids, so the logged-in user id must parse as an
        // integer or this line throws.
        int user = Integer.parseInt(userId);
        for (int age : AGES) {
            ResourceInfo resource = new ResourceInfo();
            resource.setResourceId(age);
            resource.setUserId(user);
            // Times are stored as int seconds. For example, age 20 gives now − 1728000.
            resource.setCreateTime((int) (now - age * DAY));
            resource.setUpdateTime((int) (now - age * DAY));
            dr.saveResources(Collections.singletonList(resource));
            FileInfo page = new FileInfo();
            // File ids 102, 120 and 160 are kept apart from resource ids 2, 20 and 60, and each
            // file points back to its resource.
            page.setFileId(100 + age);
            page.setResourceId(age);
            page.setUserId(user);
            page.setFileName("page.png");
            page.setUpdateTime((int) (now - age * DAY));
            dr.saveResourceFiles(Collections.singletonList(page));
        }
        // An empty prefix makes the names the bare ages, "2", "20" and "60", with markers such as
        // "details of 2".
        clearInTurn(2, "", () -> {
            TreeSet<String> left = new TreeSet<String>();
            for (ResourceInfo resource : dr.listResources(user)) {
                left.add("" + resource.getResourceId());
            }
            for (int age : AGES) {
                if (!dr.listResourceFiles(user, age).isEmpty()) {
                    left.add("details of " + age);
                }
            }
            return left;
        }, true);
    }

    @Test
    public void marking() throws IOException {
        for (int age : AGES) {
            HomeworkDetail paper = new HomeworkDetail();
            paper.setAssignmentId("m" + age);
            paper.setUserId(userId);
            paper.setClassId("301");
            paper.setAssignTime(ago(age));
            dr.insertAssignmentDetail(paper);
            Question question = new Question();
            question.setQuestionId("c" + age);
            question.setAssignmentId("m" + age);
            question.setUserId(userId);
            dr.saveQuestions(Collections.singletonList(question));
        }
        // Kind 3 stores paper details under m2, m20 and m60, each with one question, so the detail
        // marker is "details of mN".
        clearInTurn(3, "m", () -> {
            TreeSet<String> left = new TreeSet<String>();
            for (HomeworkDetail paper : dr.listAssignmentDetailsByUser(userId)) {
                left.add(paper.getAssignmentId());
            }
            for (int age : AGES) {
                if (!dr.listQuestions("m" + age, userId).isEmpty()) {
                    left.add("details of m" + age);
                }
            }
            return left;
        }, true);
    }

    /**
     * Gives each row a folder, then clears: keep the last month, keep the last week, clear all.
     * After each, the rows (and their details, if they have any) and folders younger than the
     * cut-off are left.
     */
    private void clearInTurn(int kind, String prefix, Supplier<TreeSet<String>> left, boolean details, String... kept)
            throws IOException {
        // Folders live in the per-user directory that AppUtils.getDirectoryPath gives for this
        // kind.
        File dir = new File(AppUtils.getDirectoryPath(userId, kind));
        // Folder names are the row names plus kept, with no detail markers. For kind 1 this gives
        // e2, e20, e60 and e99.
        TreeSet<String> names = expected(prefix, false, kept, AGES);
        for (String name : names) {
            File folder = new File(dir, name);
            // mkdirs returns false if the folder already exists, so a folder left behind in the
            // directory makes this assertion fail.
            assertTrue(folder.mkdirs());
            // A file is put inside so that the folder is not empty when the screen removes it.
            assertTrue(new File(folder, "page.png").createNewFile());
        }
        // Selects which kind the clear screen works on. It must be set before clear builds the
        // screen.
        MyApplication.setTaskCount(kind);
        clear(R.id.rb_acd_reservePastMonth);
        // After keeping a month, ages 2 and 20 remain. With prefix "a" and details, that is {a2,
        // a20, details of a2, details of a20}.
        assertEquals(expected(prefix, details, kept, 2, 20), left.get());
        assertEquals(expected(prefix, false, kept, 2, 20), folders(dir));
        clear(R.id.rb_acd_reservePastWeek);
        assertEquals(expected(prefix, details, kept, 2), left.get());
        assertEquals(expected(prefix, false, kept, 2), folders(dir));
        clear(R.id.rb_acd_clearAll);
        assertEquals(expected(prefix, details, kept), left.get());
        assertEquals(expected(prefix, false, kept), folders(dir));
        // With nothing kept, clear all removes the kind's directory itself. With a kept folder,
        // the directory stays.
        assertEquals(kept.length > 0, dir.exists());
    }

    /** The user's choice on the clear-data screen, confirmed; the screen closes when it is done. */
    private static void clear(int choice) {
        // A new screen is built for each clear, so each one starts from the current kind and the
        // current data.
        ClearDataActivity screen = Robolectric.buildActivity(ClearDataActivity.class).setup().get();
        screen.findViewById(choice).performClick();
        screen.findViewById(R.id.btn_acd_confirm).performClick();
        // Waits until the screen is finishing, then runs pending main-looper work, so that the
        // progress dialog has had its chance to close before the check below.
        TestSupport.waitFor("clear done", screen::isFinishing);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * Starts from kept and adds prefix+age for each age, plus a marker when details is set. For
     * example, ("m", true, {}, 2) gives {m2, details of m2}.
     */
    private static TreeSet<String> expected(String prefix, boolean details, String[] kept, int... ages) {
        TreeSet<String> set = new TreeSet<String>(Arrays.asList(kept));
        for (int age : ages) {
            set.add(prefix + age);
            if (details) {
                set.add("details of " + prefix + age);
            }
        }
        return set;
    }

    private static TreeSet<String> folders(File dir) {
        String[] names = dir.list();
        // dir.list gives null when the directory is gone, which counts as no folders. This is the
        // case after clear all with nothing kept.
        return names == null ? new TreeSet<String>() : new TreeSet<String>(Arrays.asList(names));
    }

    /**
     * Builds a mistake in assignment a1 whose sync time equals its create time. An edit time later
     * than that, as for e99, marks notes changed since the last sync.
     */
    private AssignmentRecord error(String questionId, String createTime, String editTime) {
        AssignmentRecord record = new AssignmentRecord();
        record.setAssignmentId("a1");
        record.setQuestionId(questionId);
        record.setUserId(userId);
        record.setClassId("301");
        record.setCreateTime(createTime);
        record.setSyncTime(createTime);
        record.setEditTime(editTime);
        return record;
    }

    /**
     * A time in seconds as a string. For example, ago(2) is now − 172800.
     */
    private String ago(int days) {
        return String.valueOf(now - days * DAY);
    }
}
