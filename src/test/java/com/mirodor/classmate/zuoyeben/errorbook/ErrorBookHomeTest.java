package com.mirodor.classmate.zuoyeben.errorbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mirodor.classmate.zuoyeben.R;
import com.mirodor.classmate.zuoyeben.TestSupport;
import com.mirodor.classmate.zuoyeben.common.AppUtils;
import com.mirodor.classmate.zuoyeben.database.DataRepository;
import com.mirodor.classmate.zuoyeben.model.AssignmentRecord;
import com.mirodor.classmate.zuoyeben.stubs.SchoolServer;
import com.mirodor.classmate.zuoyeben.ui.ECHomeActivity;
import com.mirodor.classmate.zuoyeben.ui.widget.CircleProgress;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Jobs 1 to 3 of the error-book issue: the list, its filters and the download of a question. */
@RunWith(RobolectricTestRunner.class)
public class ErrorBookHomeTest {
    private SchoolServer server;
    private Application app;

    @Before
    public void setUp() {
        server = TestSupport.start();
        app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** Logs stu1 in online and opens the error book once its list came from the server. */
    static ECHomeActivity openErrorBook() {
        login();
        ECHomeActivity home = Robolectric.buildActivity(ECHomeActivity.class).setup().get();
        TestSupport.waitFor("the error list", () -> !shown(home).isEmpty());
        return home;
    }

    static void login() {
        // TEMP until the login screen works under test
        SchoolServer server = SchoolServer.get();
        com.mirodor.classmate.zuoyeben.UserSession s = com.mirodor.classmate.zuoyeben.UserSession.getInstance();
        s.setUserId("1001"); s.setUserName("李明"); s.setTokenId(server.data.issueToken("1001")); s.setLoggedIn(true); s.setOffline(false);
        com.mirodor.classmate.zuoyeben.common.MyApplication.setServerUrl(server.url());
    }

    /** The rows of the list, by their key userId + questionId, in the order shown. */
    static List<String> shown(ECHomeActivity home) {
        ListAdapter adapter = ((ListView) home.findViewById(R.id.lv_ah_userError)).getAdapter();
        List<String> keys = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof String) {
                keys.add((String) adapter.getItem(i));
            }
        }
        return keys;
    }

    static View row(ECHomeActivity home, String key) {
        View row = home.findViewById(R.id.lv_ah_userError).findViewWithTag(key);
        assertNotNull("row " + key, row);
        return row;
    }

    /** Downloads one question through its row, as the user taps it; waits for the open button. */
    static void download(ECHomeActivity home, String key) {
        row(home, key).findViewById(R.id.ib_vilu_download).performClick();
        TestSupport.waitFor("the download of " + key,
                () -> row(home, key).findViewById(R.id.ib_vilu_open).getVisibility() == View.VISIBLE);
    }

    /** Real time passes (the app's guards against double taps read the wall clock). */
    static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    private static void pull(ListView list) {
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 10, 20, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 10, 2000, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 10, 2000, 0));
    }

    @Test
    public void listsMyErrorsOnlineAndOfflineAndPullReloads() throws Exception {
        ECHomeActivity home = openErrorBook();
        // the server's entries of stu1, newest first, with their assignment and question fields
        assertEquals(Arrays.asList("10016022", "10016011", "10016012", "10016031", "10016032", "10016061"), shown(home));
        View cloze = row(home, "10016022");
        assertEquals("古诗默写", ((TextView) cloze.findViewById(R.id.tv_vilu_assignmentName)).getText().toString());
        assertEquals(app.getString(R.string.multi_single_choice_question),
                ((TextView) cloze.findViewById(R.id.tv_vilu_questionType)).getText().toString());

        // a question added on the server shows after a pull
        server.data.insert("userErrors", new JSONObject().put("userId", 1001).put("assignmentId", 605)
                .put("questionId", 6051).put("classId", 301).put("createTime", "1765500000").put("syncTime", "0").put("notesFile", ""));
        pull((ListView) home.findViewById(R.id.lv_ah_userError));
        TestSupport.waitFor("the reload", () -> shown(home).contains("10016051"));
        assertEquals("10016051", shown(home).get(0));

        // offline, the list is what the database holds: the downloaded question only
        download(home, "10016011");
        home.finish();
        login();
        com.mirodor.classmate.zuoyeben.UserSession.getInstance().setOffline(true);
        ECHomeActivity offline = Robolectric.buildActivity(ECHomeActivity.class).setup().get();
        TestSupport.waitFor("the offline list", () -> !shown(offline).isEmpty());
        assertEquals(Arrays.asList("10016011"), shown(offline));
    }

    @Test
    public void filtersByTextbookChapterAndSection() {
        ECHomeActivity home = openErrorBook();
        home.findViewById(R.id.ln_ah_subject).performClick();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ListView textbooks = popup.getContentView().findViewById(R.id.lv_vpl_itemList);
        int math = -1;
        for (int i = 0; i < textbooks.getAdapter().getCount(); i++) {
            View item = textbooks.getAdapter().getView(i, null, textbooks);
            if (((TextView) item).getText().toString().equals("数学 八年级上册")) {
                math = i;
                textbooks.performItemClick(item, i, i);
            }
        }
        assertTrue("the textbook is offered", math > 0);
        TestSupport.waitFor("the textbook filter", () -> shown(home).size() == 5);
        assertEquals(Arrays.asList("10016011", "10016012", "10016031", "10016032", "10016061"), shown(home));
        assertEquals("数学 八年级上册", ((TextView) home.findViewById(R.id.tv_ah_subjectChoice)).getText().toString());

        // the chapters of that textbook: "all", chapter 1, chapter 2
        ExpandableListView chapters = home.findViewById(R.id.elv_ah_chapterAndSection);
        ExpandableListAdapter adapter = chapters.getExpandableListAdapter();
        assertEquals(3, adapter.getGroupCount());
        chapters.performItemClick(adapter.getGroupView(1, false, null, chapters), 1, 1);
        TestSupport.waitFor("the chapter filter", () -> shown(home).size() == 3);
        assertEquals(Arrays.asList("10016011", "10016012", "10016061"), shown(home));

        // its second section, 1.2
        View section = adapter.getChildView(1, 1, true, null, chapters);
        assertEquals("1.2 与三角形有关的角", ((TextView) section).getText().toString());
        chapters.performItemClick(section, chapters.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, 1)), 0);
        TestSupport.waitFor("the section filter", () -> shown(home).size() == 1);
        assertEquals(Arrays.asList("10016061"), shown(home));
    }

    @Test
    public void downloadsAQuestionWithProgressThenOffersOpen() {
        ECHomeActivity home = openErrorBook();
        View row = row(home, "10016022");
        assertEquals(View.VISIBLE, row.findViewById(R.id.ib_vilu_download).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.ib_vilu_open).getVisibility());
        download(home, "10016022");
        View done = row(home, "10016022");
        assertEquals(View.GONE, done.findViewById(R.id.ib_vilu_download).getVisibility());
        assertEquals(100, ((CircleProgress) done.findViewById(R.id.cp_vilu_download)).getProgress());

        // the question is stored, its page and the answer image unpacked where the browser reads them
        AssignmentRecord stored = new DataRepository(app).findUser("602", "1001", "6022");
        assertNotNull(stored);
        assertEquals("AC", stored.getObjAnswer());
        assertTrue(new File(AppUtils.getHtmlPath(stored)).isFile());
        assertNotNull(android.graphics.BitmapFactory.decodeFile(AppUtils.getEncryptedPathA(stored)));
    }
}
