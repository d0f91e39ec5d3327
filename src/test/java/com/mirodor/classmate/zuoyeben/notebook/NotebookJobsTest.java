/*
 * Robolectric tests drive the notebook screen end to end against a local school server started
 * before each test, clearing the in-memory thumbnail cache first. Each test logs in through the
 * home screen, opens the notebook and acts on its views: the resource list, the filter dialogs and
 * pop-up, the per-row download buttons, the board page grid and the single-page viewer. Shared
 * helpers find rows by their "userId/resourceId" tag, pick dialog entries by label and wait for
 * the asynchronous loads to settle. The results are then checked on screen, on disk under the
 * notebook directory and in the local database. Some tests change the server's data, the server
 * URL or the session's offline flag partway through to reach other paths.
 */
package com.mirodor.classmate.zuoyeben.notebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.mirodor.classmate.zuoyeben.R;
import com.mirodor.classmate.zuoyeben.TestSupport;
import com.mirodor.classmate.zuoyeben.UserSession;
import com.mirodor.classmate.zuoyeben.common.AppPaths;
import com.mirodor.classmate.zuoyeben.common.AppUtils;
import com.mirodor.classmate.zuoyeben.common.MyApplication;
import com.mirodor.classmate.zuoyeben.database.DataRepository;
import com.mirodor.classmate.zuoyeben.model.ClassInfo;
import com.mirodor.classmate.zuoyeben.model.ResourceInfo;
import com.mirodor.classmate.zuoyeben.stubs.SchoolServer;
import com.mirodor.classmate.zuoyeben.ui.CorrectHomeActivity;
import com.mirodor.classmate.zuoyeben.ui.HomeActivity;
import com.mirodor.classmate.zuoyeben.ui.NBHomeActivity;
import com.mirodor.classmate.zuoyeben.ui.display.handwriter.BitmapCache;
import com.mirodor.classmate.zuoyeben.ui.display.handwriter.ShowHandwriteActivity;
import com.mirodor.classmate.zuoyeben.ui.display.handwriter.ShowPageActivity;
import com.mirodor.classmate.zuoyeben.ui.login.LoginActivity;
import com.mirodor.classmate.zuoyeben.ui.settings.SettingsPrefActivity;
import com.mirodor.classmate.zuoyeben.ui.widget.CircleProgress;
import com.mirodor.classmate.zuoyeben.ui.widget.MyListView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The jobs of the notebook issue: the class's resources, their files and the board pages. */
@RunWith(RobolectricTestRunner.class)
public class NotebookJobsTest {
    /**
     * Resource names as the list shows them; the full list is expected in the order QUIZ, VIDEO,
     * NOTES, BOARD.
     */
    private static final String BOARD = "第一课板书";
    private static final String NOTES = "第一章讲义.txt";
    private static final String VIDEO = "课堂录像.mp4";
    private static final String QUIZ = "随堂练习互动";

    /**
     * Tests change the server's data directly, adding a resource or revoking a token, to reach the
     * refresh and logout paths.
     */
    private SchoolServer server;

    @Before
    public void setUp() {
        server = TestSupport.start();
        ShadowBitmapFactory.setAllowInvalidImageData(false); // as on a device, a missing picture decodes to null
        BitmapCache.getInstance().getMap().clear(); // the thumbnails a former test's process kept in memory
    }

    /** The 2 s double-tap guards forget the last tap, as after a pause of the user. */
    private static void forgetTaps() throws Exception {
        // Only static long fields can be set this way, since setLong is given a null instance. A
        // last-tap time of 0 puts the previous tap far more than 2 s in the past, so the next tap
        // gets through.
        for (Field field : AppUtils.class.getDeclaredFields()) {
            if (field.getName().startsWith("lastActionTime")) {
                field.setAccessible(true);
                field.setLong(null, 0);
            }
        }
    }

    /** Logs in, lets the home screen load the profile, then opens the notebook as its left menu does. */
    private static NBHomeActivity openNotebook() {
        // The home screen must run first: it loads the profile into the session, and the notebook
        // reads its teachers and classes from there.
        Robolectric.buildActivity(HomeActivity.class, TestSupport.login("stu1", "pass1")).setup();
        TestSupport.waitFor("the profile", () -> !UserSession.getInstance().getTeachers().isEmpty());
        NBHomeActivity notebook = Robolectric.buildActivity(NBHomeActivity.class).setup().get();
        // A row tagged for resource 501 exists only once the answer has been loaded and the list
        // drawn, so this waits for the first load to finish.
        TestSupport.waitFor("the resources", () -> row(notebook, 501) != null);
        return notebook;
    }

    /**
     * Opens the notebook again and waits until its load has ended (the list is redrawn once on
     * resume and once with the answer, or the server says that nothing is new), so that no load
     * outlives the test.
     */
    private static NBHomeActivity reopen() {
        // Only create() runs here, so the observer is registered before start and resume trigger
        // the load; otherwise the first redraw could be missed.
        ActivityController<NBHomeActivity> controller = Robolectric.buildActivity(NBHomeActivity.class).create();
        // A one-element array lets the anonymous observer count redraws, since a local int
        // captured by it could not be changed.
        final int[] redrawn = {0};
        ((ListView) controller.get().findViewById(R.id.lv_ah_resource)).getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                redrawn[0]++;
            }
        });
        // Clearing the toasts keeps a message left from an earlier step from ending the wait
        // early.
        ShadowToast.reset();
        controller.start().resume().visible();
        // The && binds tighter than the ||. The load has ended after two redraws (resume, then the
        // answer), or after one redraw plus a toast when the server reports nothing new.
        TestSupport.waitFor("the load", () -> redrawn[0] >= 2 || redrawn[0] >= 1 && ShadowToast.getTextOfLatestToast() != null);
        return controller.get();
    }

    /** The names of the resources the list shows, in its order. */
    private static List<String> shown(NBHomeActivity notebook) {
        ListAdapter adapter = ((ListView) notebook.findViewById(R.id.lv_ah_resource)).getAdapter();
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Only ResourceInfo items are collected, so any other kind of adapter item is left out
            // of the names.
            if (adapter.getItem(i) instanceof ResourceInfo) {
                names.add(((ResourceInfo) adapter.getItem(i)).getResourceName());
            }
        }
        return names;
    }

    private static void waitShown(NBHomeActivity notebook, String... names) {
        // Lists compare in order, so the wait ends only on the exact sequence; called with no
        // names, it waits for an empty list.
        TestSupport.waitFor(Arrays.toString(names), () -> shown(notebook).equals(Arrays.asList(names)));
    }

    /** The row of a resource, tagged "userId/resourceId", or null while it is not on screen. */
    private static View row(NBHomeActivity notebook, int resourceId) {
        // The 1001 prefix is the id of the "stu1" user that every test logs in as. findViewWithTag
        // returns null while the row is not laid out.
        return notebook.findViewById(R.id.lv_ah_resource).findViewWithTag("1001/" + resourceId);
    }

    private static void tapRow(NBHomeActivity notebook, int resourceId) {
        ListView list = notebook.findViewById(R.id.lv_ah_resource);
        View row = row(notebook, resourceId);
        // The position comes from the list itself, so the click reaches the item listener with the
        // row's real adapter position.
        list.performItemClick(row, list.getPositionForView(row), 0);
    }

    private static void download(NBHomeActivity notebook, int resourceId) {
        // The row is looked up again on each check because the list may rebuild its rows while the
        // download is running.
        row(notebook, resourceId).findViewById(R.id.ib_vilu_download).performClick();
        TestSupport.waitFor("the download", () -> row(notebook, resourceId) != null
                && row(notebook, resourceId).findViewById(R.id.iv_vilu_loaded).getVisibility() == View.VISIBLE);
    }

    /** Taps the entry of a list (a dialog's or a pop-up's) whose text holds the label. */
    private static void pick(ListView list, String label) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Passing a null convertView builds a fresh view for each entry. A plain TextView item
            // is read as it is; otherwise the label sits in tv_vicc_classAndEntrance.
            View item = list.getAdapter().getView(i, null, list);
            TextView text = item instanceof TextView ? (TextView) item : (TextView) item.findViewById(R.id.tv_vicc_classAndEntrance);
            if (text.getText().toString().contains(label)) {
                // The first entry whose text contains the label wins, so a label must not be
                // contained in an earlier entry's text.
                list.performItemClick(item, i, i);
                return;
            }
        }
        fail("no entry " + label);
    }
    private static int classId() {
        ClassInfo selected = UserSession.getInstance().getSelectedClass();
        // With no selected class, 0 is used in place of a class id.
        return selected == null ? 0 : Integer.parseInt(selected.getClassId());
    }

    @Test
    public void listsWhatChangedSinceTheLastUpdateAndRefreshesOnPull() throws Exception {
        NBHomeActivity notebook = openNotebook();
        waitShown(notebook, QUIZ, VIDEO, NOTES, BOARD);
        DataRepository store = new DataRepository(notebook);
        // The time kept after the first load is the baseline for the next pull's request for
        // changes.
        assertEquals(1700000400, store.findLocalResourceTime(1001, classId()).getLastUpdateTime());

        // a teacher adds a board; the pull asks only for what changed since the kept time
        server.data.insert("resources", new JSONObject().put("resourceId", 505).put("resourceName", "第二课板书")
                .put("resourceType", "1").put("classId", 301).put("creatorId", 2001).put("subjectId", 1)
                .put("textbookId", 11).put("chapterId", 112).put("sectionId", 1121)
                .put("createTime", 1700000500).put("updateTime", 1700000500));
        TestSupport.pull(notebook.findViewById(R.id.lv_ah_resource));
        // After the pull only the new board is shown, not the four earlier resources. The kept
        // time then moves to its updateTime, 1700000500.
        waitShown(notebook, "第二课板书");
        assertEquals(1700000500, store.findLocalResourceTime(1001, classId()).getLastUpdateTime());
        // a pull with nothing new keeps the list, and the server says so
        TestSupport.pull(notebook.findViewById(R.id.lv_ah_resource));
        TestSupport.waitFor("the message", () -> "没有新的资源".equals(ShadowToast.getTextOfLatestToast()));
        // The list is checked only after refreshing stops, so a late redraw cannot change it after
        // the assertion.
        TestSupport.waitFor("the end of the refresh", () -> !((MyListView) notebook.findViewById(R.id.lv_ah_resource)).isRefreshing());
        assertEquals(Arrays.asList("第二课板书"), shown(notebook));

        // no server to be reached: what the database holds (nothing was downloaded) and a message
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        closed.close();
        MyApplication.setServerUrl("http://127.0.0.1:" + closed.getLocalPort());
        TestSupport.pull(notebook.findViewById(R.id.lv_ah_resource));
        waitShown(notebook);
        TestSupport.waitFor("the message", () -> notebook.getString(R.string.connect_error).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void filtersByClassTeacherTextbookChapterAndSection() {
        NBHomeActivity notebook = openNotebook();
        waitShown(notebook, QUIZ, VIDEO, NOTES, BOARD);

        notebook.findViewById(R.id.btn_ah_classChoice).performClick();
        Dialog classes = ShadowDialog.getLatestDialog();
        // The first class picked holds no resources, so the list empties. Picking class 301
        // restores all four resources.
        pick((ListView) classes.findViewById(R.id.lv_vdcc_class), "独立学习");
        waitShown(notebook);
        notebook.findViewById(R.id.btn_ah_classChoice).performClick();
        pick((ListView) classes.findViewById(R.id.lv_vdcc_class), "初二(1)班");
        waitShown(notebook, QUIZ, VIDEO, NOTES, BOARD);
        assertEquals("301", UserSession.getInstance().getCurrentClass().getClassId());
        // Each kept class is marked default only if it is 301, with the class id as the failure
        // message, so choosing a class also stores it as the default.
        for (ClassInfo kept : new DataRepository(notebook).listClassInfos("1001")) {
            assertEquals(kept.getClassId(), kept.getClassId().equals("301"), kept.isDefault());
        }

        notebook.findViewById(R.id.btn_ah_teacherChoice).performClick();
        // The teacher dialog stays open after a pick, so the same list serves the second pick that
        // brings back all teachers.
        ListView teachers = ShadowDialog.getLatestDialog().findViewById(R.id.lv_vdcc_class);
        pick(teachers, "刘老师");
        waitShown(notebook, QUIZ);
        pick(teachers, notebook.getString(R.string.all_teacher));
        waitShown(notebook, QUIZ, VIDEO, NOTES, BOARD);

        notebook.findViewById(R.id.ln_ah_subject).performClick();
        // The subject chooser is a pop-up window rather than a dialog, so it is found through the
        // application's shadow.
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        pick((ListView) popup.findViewById(R.id.lv_vpl_itemList), "数学 八年级上册");
        waitShown(notebook, VIDEO, NOTES, BOARD);

        // the chapter list: all chapters, then 第一章 and 第二章 of the textbook
        ExpandableListView chapters = notebook.findViewById(R.id.elv_ah_chapterAndSection);
        ExpandableListAdapter adapter = chapters.getExpandableListAdapter();
        // Three groups: the all-chapters entry and two chapters of the chosen textbook.
        TestSupport.waitFor("the chapters", () -> adapter.getGroupCount() == 3);
        chapters.performItemClick(adapter.getGroupView(1, false, null, chapters), 1, 1);
        waitShown(notebook, NOTES, BOARD);
        // Flat positions count open children: group 0 is at 0, group 1 at 1, its child 0 at 2 and
        // its child 1 at 3. The child click therefore goes to position 3, with group 1 expanded by
        // the click before.
        chapters.performItemClick(adapter.getChildView(1, 1, false, null, chapters), 3, 1);
        waitShown(notebook, NOTES);
    }

    @Test
    public void downloadsAFileWithProgressOnItsRowThenOpensAndListsItOffline() throws Exception {
        NBHomeActivity notebook = openNotebook();
        assertEquals(View.VISIBLE, row(notebook, 502).findViewById(R.id.ib_vilu_download).getVisibility());
        download(notebook, 502);
        CircleProgress progress = row(notebook, 502).findViewById(R.id.cp_vilu_download);
        // When finished, the ring shows 100 but is hidden, and the loaded icon has taken its
        // place.
        assertEquals(100, progress.getProgress());
        assertEquals(View.GONE, progress.getVisibility());
        // Downloads land under notebookDir/userId/resourceId/ with the resource's name as the file
        // name.
        File file = new File(AppPaths.notebookDir + "/1001/502/" + NOTES);
        assertTrue(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).startsWith(NOTES + " (notes1.txt)"));
        // One file record is stored for the resource, which is what the offline list reads later.
        assertEquals(1, new DataRepository(notebook).listResourceFiles(1001, 502).size());

        tapRow(notebook, 502);
        Intent viewer = shadowOf(notebook).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("text/plain", viewer.getType());
        // A downloaded text file opens through a view intent on its file URI with the text/plain
        // type.
        assertEquals(Uri.fromFile(file), viewer.getData());

        // opened again, nothing is new: the list shows what the database holds
        waitShown(reopen(), NOTES);
        // With the session offline, a fresh notebook fills its list from the database alone, and
        // the downloaded mark survives.
        UserSession.getInstance().setOffline(true);
        NBHomeActivity offline = Robolectric.buildActivity(NBHomeActivity.class).setup().get();
        waitShown(offline, NOTES);
        assertEquals(View.VISIBLE, row(offline, 502).findViewById(R.id.iv_vilu_loaded).getVisibility());
    }

    @Test
    public void opensBoardsHereFilesInTheirPlayerAndForgetsAFileGoneFromTheDisk() {
        NBHomeActivity notebook = openNotebook();
        tapRow(notebook, 501);
        Intent board = shadowOf(notebook).getNextStartedActivity();
        assertEquals(ShowHandwriteActivity.class.getName(), board.getComponent().getClassName());
        // A board opens inside the app, with the resource itself passed as a serializable extra.
        assertEquals(501, ((ResourceInfo) board.getSerializableExtra("resource")).getResourceId());

        tapRow(notebook, 504);
        // Tapping a resource that has not been downloaded only shows a toast asking for a download
        // first.
        assertEquals(notebook.getString(R.string.load_first_info), ShadowToast.getTextOfLatestToast());

        download(notebook, 503);
        tapRow(notebook, 503);
        Intent player = shadowOf(notebook).getNextStartedActivity();
        assertEquals("me.abitno.vplayer.t", player.getComponent().getPackageName());
        assertEquals("video/*", player.getType());

        // Deleting the file behind the app's back makes the next tap fail. The row is reset to its
        // download button and the stored file record is removed.
        assertTrue(new File(AppPaths.notebookDir + "/1001/503/" + VIDEO).delete());
        tapRow(notebook, 503);
        TestSupport.waitFor("the reset row", () -> row(notebook, 503).findViewById(R.id.ib_vilu_download).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, row(notebook, 503).findViewById(R.id.iv_vilu_loaded).getVisibility());
        assertEquals(notebook.getString(R.string.open_error_to_reload), ShadowToast.getTextOfLatestToast());
        assertTrue(new DataRepository(notebook).listResourceFiles(1001, 503).isEmpty());
        tapRow(notebook, 503);
        // After the reset the resource counts as not downloaded again, so a tap gives the
        // download-first message.
        assertEquals(notebook.getString(R.string.load_first_info), ShadowToast.getTextOfLatestToast());
    }

    /** Opens the board resource's pages and waits for the three thumbnails. */
    private static ShowHandwriteActivity openBoard() {
        NBHomeActivity notebook = openNotebook();
        tapRow(notebook, 501);
        ShowHandwriteActivity board = Robolectric.buildActivity(ShowHandwriteActivity.class,
                shadowOf(notebook).getNextStartedActivity()).setup().get();
        GridView grid = board.findViewById(R.id.gv_ash_pages);
        // Each thumbnail is 64 px wide; checking the first and last cells means the grid has bound
        // the decoded images, not just created the cells.
        TestSupport.waitFor("the thumbnails", () -> grid.getChildCount() == 3
                && width(cell(board, 0).findViewById(R.id.mPageView)) == 64
                && width(cell(board, 2).findViewById(R.id.mPageView)) == 64);
        return board;
    }

    private static View cell(ShowHandwriteActivity board, int index) {
        return ((GridView) board.findViewById(R.id.gv_ash_pages)).getChildAt(index);
    }

    private static int width(View image) {
        return ((BitmapDrawable) ((ImageView) image).getDrawable()).getBitmap().getWidth();
    }

    @Test
    public void boardPagesShowThumbnailsAndDownloadTheSelectedOnes() {
        ShowHandwriteActivity board = openBoard();
        View toolbar = board.findViewById(R.id.ln_ash_toolbar);
        assertEquals(View.GONE, toolbar.getVisibility());
        // Thumbnails are written to disk with an _s suffix when the board opens, before any page
        // is downloaded.
        assertTrue(new File(AppPaths.notebookDir + "/1001/501/page2_s.png").exists());

        cell(board, 0).findViewById(R.id.cb_vigp_check).performClick();
        // The selection toolbar stays hidden until one page is checked.
        assertEquals(View.VISIBLE, toolbar.getVisibility());
        board.findViewById(R.id.btn_ash_selectAll).performClick();
        TestSupport.waitFor("all checked", () -> ((CheckBox) cell(board, 2).findViewById(R.id.cb_vigp_check)).isChecked());
        board.findViewById(R.id.btn_ash_cancel).performClick();
        TestSupport.waitFor("none checked", () -> !((CheckBox) cell(board, 0).findViewById(R.id.cb_vigp_check)).isChecked());
        assertFalse(((CheckBox) cell(board, 2).findViewById(R.id.cb_vigp_check)).isChecked());
        assertEquals(View.GONE, toolbar.getVisibility());

        cell(board, 1).findViewById(R.id.cb_vigp_check).performClick();
        board.findViewById(R.id.btn_ash_selectAll).performClick();
        // One page is checked first so the toolbar appears; select all then checks the rest, and
        // download fetches all three.
        board.findViewById(R.id.btn_ash_download).performClick();
        for (int i = 0; i < 3; i++) {
            final View cell = cell(board, i);
            TestSupport.waitFor("page " + i, () -> board.getString(R.string.loaded)
                    .equals(((TextView) cell.findViewById(R.id.tv_vigp_status)).getText().toString()));
            // A loaded page loses its checkbox, so it cannot be selected for download again.
            assertEquals(View.GONE, cell.findViewById(R.id.cb_vigp_check).getVisibility());
            assertTrue(new File(AppPaths.notebookDir + "/1001/501/page" + (i + 1) + ".png").exists());
        }
        // The loaded marks are stored asynchronously, so the test waits for all three rows in the
        // database.
        TestSupport.waitFor("the stored marks", () -> new DataRepository(board).listLoadedResourceFiles(1001, 501).size() == 3);
        assertEquals(View.GONE, toolbar.getVisibility());
    }

    private static float[] values(ImageView image) {
        // An image matrix is 3×3, read out as nine floats indexed by the Matrix constants.
        float[] values = new float[9];
        image.getImageMatrix().getValues(values);
        return values;
    }

    @Test
    public void onePageShowsItsThumbnailUntilThePageArrivesAndPansAndZooms() {
        ShowHandwriteActivity board = openBoard();
        UserSession.getInstance().setOffline(true);
        cell(board, 0).findViewById(R.id.mPageView).performClick();
        // Offline, a page tap shows the offline toast and still opens the page viewer, which shows
        // the 64 px thumbnail.
        assertEquals(board.getString(R.string.offline_mode), ShadowToast.getTextOfLatestToast());
        ShowPageActivity page = Robolectric.buildActivity(ShowPageActivity.class,
                shadowOf(board).getNextStartedActivity()).setup().get();
        ImageView image = page.findViewById(R.id.image);
        assertEquals(64, width(image));

        // online again, a tap downloads the page; its load-end broadcast swaps it in
        UserSession.getInstance().setOffline(false);
        cell(board, 0).findViewById(R.id.mPageView).performClick();
        // Online, the same tap downloads the page, and the viewer swaps in the 640 px full page
        // once it arrives.
        TestSupport.waitFor("the page", () -> width(image) == 640);
        assertTrue(new File(AppPaths.notebookDir + "/1001/501/page1.png").exists());

        float[] before = values(image);
        long t = SystemClock.uptimeMillis();
        image.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        image.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 160, 140, 0));
        image.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 160, 140, 0));
        float[] panned = values(image);
        // A one-finger drag from (100,100) to (160,140) moves the translation by exactly 60 and
        // 40, with no scaling.
        assertEquals(before[Matrix.MTRANS_X] + 60, panned[Matrix.MTRANS_X], 0.01);
        assertEquals(before[Matrix.MTRANS_Y] + 40, panned[Matrix.MTRANS_Y], 0.01);

        image.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_DOWN, 100, 200, 0));
        // Shifting 1 into the pointer-index bits makes this a second finger going down, which
        // starts the pinch.
        image.dispatchTouchEvent(TestSupport.twoFingers(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 200));
        image.dispatchTouchEvent(TestSupport.twoFingers(MotionEvent.ACTION_MOVE, 50, 250));
        // The pinch is expected to double the scale that the image had after the pan.
        assertEquals(panned[Matrix.MSCALE_X] * 2, values(image)[Matrix.MSCALE_X], 0.01);
        TestSupport.spreadFingersFromTogether(image, image);
    }

    @Test
    public void leftMenuSettingsLogoutBackKeyAndARefusedToken() throws Exception {
        NBHomeActivity notebook = openNotebook();
        notebook.findViewById(R.id.iv_ah_nb_switch).performClick();
        Dialog menu = ShadowDialog.getLatestDialog();
        assertTrue(menu.isShowing());
        menu.findViewById(R.id.btn_lm_correct).performClick();
        assertEquals(CorrectHomeActivity.class.getName(), shadowOf(notebook).getNextStartedActivity().getComponent().getClassName());
        // Switching to the correction screen from the left menu also finishes the notebook.
        assertTrue(notebook.isFinishing());

        forgetTaps(); // the menu, settings and log out ignore a second tap within 2 s
        notebook = reopen();
        notebook.findViewById(R.id.ln_ah_settings).performClick();
        assertEquals(SettingsPrefActivity.class.getName(), shadowOf(notebook).getNextStartedActivity().getComponent().getClassName());
        forgetTaps();
        notebook.findViewById(R.id.ln_ah_logout).performClick();
        Intent loggedOut = shadowOf(notebook).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), loggedOut.getComponent().getClassName());
        // The login screen is started without history, and the saved password and token are
        // cleared to empty strings.
        assertTrue((loggedOut.getFlags() & Intent.FLAG_ACTIVITY_NO_HISTORY) != 0);
        assertEquals("", AppUtils.getPreferenceString(notebook, "defaultPassword"));
        assertEquals("", AppUtils.getPreferenceString(notebook, "tokenId"));
        assertTrue(notebook.isFinishing());

        notebook = reopen();
        TestSupport.pressBack(notebook);
        // Back only shows a confirmation dialog; the notebook finishes when it is confirmed.
        assertFalse(notebook.isFinishing());
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        assertTrue(notebook.isFinishing());

        // the server forgets the token: the next load logs out to the login screen
        server.data.revoke(UserSession.getInstance().getTokenId());
        NBHomeActivity refused = Robolectric.buildActivity(NBHomeActivity.class).setup().get();
        TestSupport.waitFor("the logout", () -> refused.isFinishing());
        Intent relogin = shadowOf(refused).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), relogin.getComponent().getClassName());
        // The login screen is told which screen to return to after logging in again.
        assertEquals("NBHomeActivity", relogin.getStringExtra("TargetActivityName"));
        assertEquals(refused.getString(R.string.be_logout_msg), ShadowToast.getTextOfLatestToast());
    }
}
