/*
 * Checks the settings list after the stub school server starts and a student logs in. Rows are
 * found and tapped by their position in the list's adapter, and the constants name those
 * positions. Tapping the web row or the clear-data row starts another screen and finishes
 * settings, so a fresh settings screen is opened between taps. The second test follows the started
 * web page: its loaded url, the body the stub serves for that url, and which links its
 * WebViewClient keeps inside the view.
 */
package com.mirodor.classmate.zuoyeben.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.mirodor.classmate.zuoyeben.R;
import com.mirodor.classmate.zuoyeben.TestSupport;
import com.mirodor.classmate.zuoyeben.UserSession;
import com.mirodor.classmate.zuoyeben.common.AppUtils;
import com.mirodor.classmate.zuoyeben.common.MyApplication;
import com.mirodor.classmate.zuoyeben.stubs.SchoolServer;
import com.mirodor.classmate.zuoyeben.ui.settings.ClearDataActivity;
import com.mirodor.classmate.zuoyeben.ui.settings.SettingsPrefActivity;
import com.mirodor.classmate.zuoyeben.ui.webview.WebViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The settings screen, and the web page that it opens. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * Row positions in the settings list, in the order its adapter returns them.
     */
    private static final int CLEAR_DATA = 0;
    private static final int OPEN_WEBVIEW = 1;
    private static final int IS_ONLINE = 2;

    private SchoolServer server;

    @Before
    public void setUp() {
        server = TestSupport.start();
        TestSupport.login("stu1", "pass1");
    }

    @Test
    public void settingsShowTheKindSwitchOnlineAndOpenTheirScreens() {
        // the notebook's home screen was the last one
        MyApplication.setTaskCount(2);
        SettingsPrefActivity settings = open();
        // The clear row's title follows the kind set above: kind 2 shows the notebook's text.
        assertEquals(settings.getString(R.string.data_clear_notebook), title(settings, CLEAR_DATA));

        assertFalse(UserSession.getInstance().isOffline());
        // One tap switches the session to offline and stores is_online as false in the default
        // preferences. A second tap switches it back.
        click(settings, IS_ONLINE);
        assertTrue(UserSession.getInstance().isOffline());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(settings).getBoolean("is_online", true));
        click(settings, IS_ONLINE);
        assertFalse(UserSession.getInstance().isOffline());

        click(settings, OPEN_WEBVIEW);
        Intent web = shadowOf(settings).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        // The url is built from the server base, the assignment page path, a token the stub issues
        // for "1001", and the app's language.
        assertEquals(server.url() + "/cloudmate/studentassignmentmainaction?tokenId=" + server.data.issueToken("1001")
                + "&lang=" + AppUtils.getLanguage(settings), web.getStringExtra("url"));
        assertTrue(settings.isFinishing());

        // The previous screen finished when the web page opened, so a new one is needed to tap the
        // clear row.
        settings = open();
        click(settings, CLEAR_DATA);
        assertEquals(ClearDataActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        assertTrue(settings.isFinishing());
    }

    @Test
    public void webPageLoadsItsUrlAndStaysOnTheSchoolsHosts() throws Exception {
        SettingsPrefActivity settings = open();
        click(settings, OPEN_WEBVIEW);
        Intent toPage = shadowOf(settings).getNextStartedActivity();
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, toPage).setup().get();
        // The WebView is taken to be the first child of the page's content view.
        WebView web = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(toPage.getStringExtra("url"), shadowOf(web).getLastLoadedUrl());
        // the page lists the student's assignments with their statuses; a token it didn't issue is refused
        String body = TestSupport.get(toPage.getStringExtra("url"));
        assertTrue(body, body.contains("李明") && body.contains("<td>古诗默写</td><td>handed in</td>")
                && body.contains("<td>全等三角形 测验</td><td>finished</td>"));
        assertTrue(TestSupport.get(server.url() + "/cloudmate/studentassignmentmainaction?tokenId=1001.forged&lang=en").contains("token invalid"));

        // a link on the school's server, or on a host of url_filter, stays in the view; another is not followed
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, server.url() + "/cloudmate/index?indexmobile&lang=zh"));
        // The host of url_filter is allowed even though it is not the server the page came from.
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://www.server.example/cloudmate/x"));
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://www.elsewhere.example/page"));
        // neither is a local file, nor a host that is only a part of the server's address
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "file:///sdcard/page.html"));
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://7.0.0.1/page"));
    }

    private static SettingsPrefActivity open() {
        return Robolectric.buildActivity(SettingsPrefActivity.class).setup().get();
    }

    private static String title(SettingsPrefActivity settings, int position) {
        ListView list = settings.getListView();
        // Builds the row's view from the adapter at that position and reads its standard title
        // text.
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(android.R.id.title)).getText().toString();
    }

    /** A tap on a row of the settings list. */
    private static void click(SettingsPrefActivity settings, int position) {
        ListView list = settings.getListView();
        // Passes a freshly built row view and the adapter's item id, so the list's item-click
        // listener runs as it would for a real tap.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
    }
}
