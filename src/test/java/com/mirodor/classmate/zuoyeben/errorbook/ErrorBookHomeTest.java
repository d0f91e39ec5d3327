/*
 * Robolectric tests of the error book's home screen, ECHomeActivity, with static helpers that
 * ErrorBookBrowseTest reuses. openErrorBookScreen logs stu1 in, waits for the profile, and opens
 * the home screen's left menu. It then builds the error book from the intent the menu starts and
 * waits for a non-empty list. Rows are found by a tag equal to their key, userId followed by
 * questionId. The tests cover the list online and offline with a pull reload, the textbook,
 * chapter and section filters, a download with its progress and stored files, and the menu,
 * settings, logout, back key and a token the server refuses.
 */
package com.mirodor.classmate.zuoyeben.errorbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mirodor.classmate.zuoyeben.R;
import com.mirodor.classmate.zuoyeben.TestSupport;
import com.mirodor.classmate.zuoyeben.UserSession;
import com.mirodor.classmate.zuoyeben.common.AppUtils;
import com.mirodor.classmate.zuoyeben.database.DataRepository;
import com.mirodor.classmate.zuoyeben.model.AssignmentRecord;
import com.mirodor.classmate.zuoyeben.stubs.SchoolServer;
import com.mirodor.classmate.zuoyeben.ui.ECHomeActivity;
import com.mirodor.classmate.zuoyeben.ui.HomeActivity;
import com.mirodor.classmate.zuoyeben.ui.NBHomeActivity;
import com.mirodor.classmate.zuoyeben.ui.login.LoginActivity;
import com.mirodor.classmate.zuoyeben.ui.settings.SettingsPrefActivity;
import com.mirodor.classmate.zuoyeben.ui.widget.CircleProgress;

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

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The list, its filters, the download of a question, and
 * the home screen's menu, settings, log-out, back key and refused token.
 */
@RunWith(RobolectricTestRunner.class)
public class ErrorBookHomeTest {
    /**
     * The stub server each test gets from TestSupport.start; tests add rows to its data and revoke
     * tokens in it.
     */
    private SchoolServer server;
    private Application app;

    @Before
    public void setUp() {
        server = TestSupport.start();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Logs stu1 in online and opens the error book from the home screen's left menu, once the home
     * screen has the profile; answers it when its list came from the server.
     */
    static ECHomeActivity openErrorBook() {
        // Returns just the activity; tests that must pause and resume the screen use the
        // controller instead.
        return openErrorBookScreen().get();
    }

    static ActivityController<ECHomeActivity> openErrorBookScreen() {
        // TestSupport.login hands back the intent that HomeActivity is built with.
        HomeActivity start = Robolectric.buildActivity(HomeActivity.class, TestSupport.login("stu1", "pass1")).setup().get();
        // The menu is opened only after the session's textbook list has filled.
        TestSupport.waitFor("the profile", () -> !UserSession.getInstance().getTextbookList().isEmpty());
        TestSupport.tap(start.findViewById(R.id.iv_ah_switch));
        // The latest dialog is the left menu; its btn_lm_ctb button starts the error book.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_lm_ctb).performClick();
        ActivityController<ECHomeActivity> screen = Robolectric.buildActivity(ECHomeActivity.class, shadowOf(start).getNextStartedActivity()).setup();
        // Waiting for a non-empty list means this never returns an empty screen; a state with no
        // rows would only time out here.
        TestSupport.waitFor("the error list", () -> !shown(screen.get()).isEmpty());
        return screen;
    }

    /** The rows of the list, by their key userId + questionId, in the order shown. */
    static List<String> shown(ECHomeActivity home) {
        // Only String items are taken as keys, and other adapter items are skipped; keys come back
        // in adapter order, which the tests compare with newest-first lists.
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
        // findViewWithTag finds only rows that exist as child views; the assertion names the
        // missing key.
        View row = home.findViewById(R.id.lv_ah_userError).findViewWithTag(key);
        assertNotNull("row " + key, row);
        return row;
    }

    /** Downloads one question through its row, as the user taps it; waits for the open button. */
    static void download(ECHomeActivity home, String key) {
        // The row is looked up again on every poll, as the list may rebuild its row views while
        // the download runs.
        row(home, key).findViewById(R.id.ib_vilu_download).performClick();
        TestSupport.waitFor("the download of " + key,
                () -> row(home, key).findViewById(R.id.ib_vilu_open).getVisibility() == View.VISIBLE);
    }

    /** Real time passes (the app's guards against double taps read the wall clock). */
    static void pause(long millis) {
        try {
            // A real sleep, since the guards read the wall clock and Robolectric's clock would not
            // move them; an interrupt fails the test.
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
    @Test
    public void listsMyErrorsOnlineAndOfflineAndPullReloads() throws Exception {
        ActivityController<ECHomeActivity> screen = openErrorBookScreen();
        ECHomeActivity home = screen.get();
        // the server's entries of stu1, newest first, with their assignment and question fields
        assertEquals(Arrays.asList("10016022", "10016011", "10016012", "10016031", "10016032", "10016061"), shown(home));
        View cloze = row(home, "10016022");
        // The name shown is that of the question's assignment, 602.
        assertEquals("古诗默写", ((TextView) cloze.findViewById(R.id.tv_vilu_assignmentName)).getText().toString());
        assertEquals(app.getString(R.string.multi_single_choice_question),
                ((TextView) cloze.findViewById(R.id.tv_vilu_questionType)).getText().toString());

        // a question added on the server shows after a pull
        server.data.insert("userErrors", new JSONObject().put("userId", 1001).put("assignmentId", 605)
                .put("questionId", 6051).put("classId", 301).put("createTime", "1765500000").put("syncTime", "0").put("notesFile", ""));
        TestSupport.pull(home.findViewById(R.id.lv_ah_userError));
        TestSupport.waitFor("the reload", () -> shown(home).contains("10016051"));
        assertEquals("10016051", shown(home).get(0));

        // switched offline in the settings, back on the error book it lists what the database holds
        download(home, "10016011");
        TestSupport.tap(home.findViewById(R.id.ln_ah_settings));
        SettingsPrefActivity settings = Robolectric.buildActivity(SettingsPrefActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        ListView preferences = settings.getListView();
        // The third preference, at position 2, is clicked through the list as a tap would, and
        // turns the offline switch on.
        preferences.performItemClick(preferences.getAdapter().getView(2, null, preferences), 2, preferences.getAdapter().getItemId(2));
        assertTrue(UserSession.getInstance().isOffline());
        // Pausing and resuming the screen makes it list again, now from the database.
        screen.pause().resume();
        TestSupport.waitFor("the offline list", () -> shown(home).size() == 1);
        assertEquals(Arrays.asList("10016011"), shown(home));
    }

    @Test
    public void filtersByTextbookChapterAndSection() {
        ECHomeActivity home = openErrorBook();
        home.findViewById(R.id.ln_ah_subject).performClick();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ListView textbooks = popup.getContentView().findViewById(R.id.lv_vpl_itemList);
        // Each item with the textbook's name is clicked; math > 0 fails both when none matches and
        // when the match is item 0.
        int math = -1;
        for (int i = 0; i < textbooks.getAdapter().getCount(); i++) {
            View item = textbooks.getAdapter().getView(i, null, textbooks);
            if (((TextView) item).getText().toString().equals("数学 八年级上册")) {
                math = i;
                textbooks.performItemClick(item, i, i);
            }
        }
        assertTrue("the textbook is offered", math > 0);
        // Five of the six questions belong to the textbook; 6022 drops out.
        TestSupport.waitFor("the textbook filter", () -> shown(home).size() == 5);
        assertEquals(Arrays.asList("10016011", "10016012", "10016031", "10016032", "10016061"), shown(home));
        assertEquals("数学 八年级上册", ((TextView) home.findViewById(R.id.tv_ah_subjectChoice)).getText().toString());

        // the chapters of that textbook: "all", chapter 1, chapter 2
        ExpandableListView chapters = home.findViewById(R.id.elv_ah_chapterAndSection);
        ExpandableListAdapter adapter = chapters.getExpandableListAdapter();
        assertEquals(3, adapter.getGroupCount());
        // The group view at flat position 1, chapter 1, is clicked.
        chapters.performItemClick(adapter.getGroupView(1, false, null, chapters), 1, 1);
        TestSupport.waitFor("the chapter filter", () -> shown(home).size() == 3);
        assertEquals(Arrays.asList("10016011", "10016012", "10016061"), shown(home));

        // its second section, 1.2
        View section = adapter.getChildView(1, 1, true, null, chapters);
        assertEquals("1.2 与三角形有关的角", ((TextView) section).getText().toString());
        // A child's flat position depends on which groups are expanded, so it is taken from its
        // packed position rather than counted by hand.
        chapters.performItemClick(section, chapters.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, 1)), 0);
        TestSupport.waitFor("the section filter", () -> shown(home).size() == 1);
        assertEquals(Arrays.asList("10016061"), shown(home));
    }

    @Test
    public void downloadsAQuestionWithProgressThenOffersOpen() {
        ECHomeActivity home = openErrorBook();
        View row = row(home, "10016022");
        // Before the download a row offers download and hides open.
        assertEquals(View.VISIBLE, row.findViewById(R.id.ib_vilu_download).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.ib_vilu_open).getVisibility());
        download(home, "10016022");
        View done = row(home, "10016022");
        assertEquals(View.GONE, done.findViewById(R.id.ib_vilu_download).getVisibility());
        // The progress ring ends at 100 once the download is done.
        assertEquals(100, ((CircleProgress) done.findViewById(R.id.cp_vilu_download)).getProgress());

        // the question is stored, its page and the answer image unpacked where the browser reads them
        AssignmentRecord stored = new DataRepository(app).findUserError("602", "1001", "6022");
        assertNotNull(stored);
        // The stored objective answer "AC" is what the browse screen shows as A for sub-question 1
        // and C for sub-question 2.
        assertEquals("AC", stored.getObjAnswer());
        assertTrue(new File(AppUtils.getHtmlPath(stored)).isFile());
        // The answer image at getEncryptedPathA decodes as a bitmap.
        assertNotNull(android.graphics.BitmapFactory.decodeFile(AppUtils.getEncryptedPathA(stored)));
    }

    @Test
    public void leftMenuSettingsLogoutBackKeyAndARefusedToken() {
        ECHomeActivity home = openErrorBook();
        TestSupport.tap(home.findViewById(R.id.iv_ah_ec_switch));
        Dialog menu = ShadowDialog.getLatestDialog();
        assertTrue(menu.isShowing());
        menu.findViewById(R.id.btn_lm_ctb).performClick();          // the error book itself: closes
        assertFalse(menu.isShowing());
        // The menu is shown again from the second switch view; the test keeps using the same
        // dialog object it got above.
        TestSupport.tap(home.findViewById(R.id.ln_ah_ec_switch));
        menu.findViewById(R.id.btn_lm_bjb).performClick();
        Intent notebook = shadowOf(home).getNextStartedActivity();
        assertEquals(NBHomeActivity.class.getName(), notebook.getComponent().getClassName());
        // Switching to the notebook finishes the error book.
        assertTrue(home.isFinishing());

        // Built without an intent; the session from the first login is still in place.
        ECHomeActivity second = Robolectric.buildActivity(ECHomeActivity.class).setup().get();
        TestSupport.tap(second.findViewById(R.id.ln_ah_settings));
        assertEquals(SettingsPrefActivity.class.getName(), shadowOf(second).getNextStartedActivity().getComponent().getClassName());
        TestSupport.pressBack(second);
        Dialog exit = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.assignment_exit_info), ((TextView) exit.findViewById(R.id.message)).getText().toString());
        // The back key only asks; the screen finishes after the positive button.
        assertFalse(second.isFinishing());
        exit.findViewById(R.id.positiveButton).performClick();
        assertTrue(second.isFinishing());

        ECHomeActivity third = Robolectric.buildActivity(ECHomeActivity.class).setup().get();
        TestSupport.tap(third.findViewById(R.id.ln_ah_logout));
        Intent login = shadowOf(third).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // Equality means the login intent carries FLAG_ACTIVITY_NO_HISTORY and no other flag.
        assertEquals(Intent.FLAG_ACTIVITY_NO_HISTORY, login.getFlags());
        assertEquals("", AppUtils.getPreferenceString(app, "tokenId"));
        assertTrue(third.isFinishing());

        // a token that the server refuses logs out, back to the error book after the login
        TestSupport.login("stu1", "pass1");
        server.data.revoke(UserSession.getInstance().getTokenId());
        ECHomeActivity refused = Robolectric.buildActivity(ECHomeActivity.class).setup().get();
        TestSupport.waitFor("the logout", refused::isFinishing);
        Intent again = shadowOf(refused).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), again.getComponent().getClassName());
        // The extra tells the login screen which screen to return to.
        assertEquals("ECHomeActivity", again.getStringExtra("TargetActivityName"));
        assertEquals(app.getString(R.string.be_logout_msg), ShadowToast.getTextOfLatestToast());
    }
}
