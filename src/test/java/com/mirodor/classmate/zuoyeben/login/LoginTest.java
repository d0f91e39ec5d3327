/*
 * Robolectric tests that drive LoginActivity as the splash screen opens it, against a SchoolServer
 * stub that setUp starts before each test. Each test builds the splash, hands the intent it
 * started to a new LoginActivity, fills the account and password fields and taps a button. Work
 * that finishes later is awaited through TestSupport.waitFor. The outcome is read from the next
 * started activity, the UserSession singleton, the default shared preferences, DataRepository and
 * the latest toast or dialog. Session, toast and provider state carry over between steps, so tests
 * reset them where an earlier value would hide the result.
 */
package com.mirodor.classmate.zuoyeben.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.mirodor.classmate.zuoyeben.R;
import com.mirodor.classmate.zuoyeben.TestSupport;
import com.mirodor.classmate.zuoyeben.UserSession;
import com.mirodor.classmate.zuoyeben.common.AppUtils;
import com.mirodor.classmate.zuoyeben.common.MyApplication;
import com.mirodor.classmate.zuoyeben.database.DataRepository;
import com.mirodor.classmate.zuoyeben.stubs.EclassProvider;
import com.mirodor.classmate.zuoyeben.stubs.SchoolServer;
import com.mirodor.classmate.zuoyeben.ui.HomeActivity;
import com.mirodor.classmate.zuoyeben.ui.NBHomeActivity;
import com.mirodor.classmate.zuoyeben.ui.SplashActivity;
import com.mirodor.classmate.zuoyeben.ui.login.LoginActivity;
import com.mirodor.classmate.zuoyeben.ui.webview.WebViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The login screen that the start opens. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * The stub that the app talks to; tests also ask it for expected values such as the token it
     * issues, and can make it listen on another port.
     */
    private SchoolServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        // The stub starts before any activity is built, so the splash and login screens reach it
        // from their first request.
        server = TestSupport.start();
        app = RuntimeEnvironment.getApplication();
    }

    /** The login screen as the start opens it. */
    private LoginActivity open() {
        // getNextStartedActivity consumes the intent, and passing it on gives the login screen the
        // same extras the app would give it.
        Intent next = shadowOf(Robolectric.buildActivity(SplashActivity.class).setup().get()).getNextStartedActivity();
        return Robolectric.buildActivity(LoginActivity.class, next).setup().get();
    }

    /**
     * Each call overwrites both fields, so a test can type again on the same screen without
     * clearing the fields first.
     */
    private static void type(LoginActivity login, String account, String password) {
        ((EditText) login.findViewById(R.id.et_al_account)).setText(account);
        EditText passwordInput = login.findViewById(R.id.et_al_password);
        passwordInput.setText(password);
        passwordInput.requestFocus();
    }


    /**
     * The latest toast text persists until ShadowToast.reset, so tests reset it before a second
     * wait; otherwise an earlier message would end the wait at once.
     */
    private static String waitForToast() {
        TestSupport.waitFor("a message", () -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void onlineLoginStoresTheAccountAndOpensHome() throws Exception {
        // Account stu1 is user 1001 on the stub; the expected token comes from the stub's data for
        // that id rather than a fixed string.
        LoginActivity login = open();
        type(login, "stu1", "pass1");
        TestSupport.tap(login.findViewById(R.id.btn_al_login));
        // peek leaves the intent in place, so the getNextStartedActivity below still finds it.
        TestSupport.waitFor("home", () -> shadowOf(login).peekNextStartedActivity() != null);

        assertEquals(HomeActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertEquals("1001", UserSession.getInstance().getUserId());
        assertFalse(UserSession.getInstance().isOffline());
        assertEquals("stu1", AppUtils.getPreferenceString(app, "defaultAccount"));
        assertEquals(server.data.issueToken("1001"), AppUtils.getPreferenceString(app, "tokenId"));
        // The password is kept in the local database, which the offline login later checks
        // against.
        assertEquals("pass1", new DataRepository(app).findLoginInfo("stu1").getPassword());
    }

    @Test
    public void loginRefusalsShowTheirMessages() throws Exception {
        LoginActivity login = open();
        type(login, "stu1", "");
        TestSupport.tap(login.findViewById(R.id.btn_al_login));
        // No wait is needed here, so the empty-password refusal is shown before any request is
        // made.
        assertEquals(login.getString(R.string.account_or_password_is_null), ShadowToast.getTextOfLatestToast());

        ShadowToast.reset();
        type(login, "stu1", "wrong");
        TestSupport.tap(login.findViewById(R.id.btn_al_login));
        // The wrong-password message arrives only after the server answers, hence the wait; no
        // screen is started.
        assertEquals("密码错误", waitForToast());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void savedAccountFromTheEclassAppLogsInByItselfIntoTheNamedHome() throws Exception {
        // The provider is filled before the splash is built, and the ActivityName extra travels
        // from the splash to the login screen, which logs in without a tap and opens the named
        // home.
        EclassProvider.set("login_name", "stu2");
        EclassProvider.set("login_password", "pass2");
        EclassProvider.set("user_id", "1002");
        Intent next = shadowOf(Robolectric.buildActivity(SplashActivity.class,
                new Intent().putExtra("ActivityName", "NBHomeActivity")).setup().get()).getNextStartedActivity();
        Thread.sleep(1100); // the login's one-second guard against a second tap
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();

        TestSupport.waitFor("home", () -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(NBHomeActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertEquals("1002", UserSession.getInstance().getUserId());
    }

    @Test
    public void offlineLoginChecksTheAccountStoredByAnOnlineLogin() throws Exception {
        // Starting home with TestSupport.login's intent performs an online login; the wait ends
        // once the six sections of user 1001 are stored.
        Robolectric.buildActivity(HomeActivity.class, TestSupport.login("stu1", "pass1")).setup();
        TestSupport.waitFor("the stored profile", () -> new DataRepository(app).listSections("1001").size() == 6);
        // logged out: the saved password and token are forgotten, so nothing logs in by itself
        PreferenceManager.getDefaultSharedPreferences(app).edit().remove("defaultPassword").remove("tokenId").commit();
        // Clearing the in-memory session makes the offline login rebuild the user and filters from
        // the database.
        UserSession.getInstance().resetData();
        LoginActivity login = open();

        // Unknown account first, then a wrong password, then the right one: each refusal shows its
        // own message.
        type(login, "nobody", "pass1");
        TestSupport.tap(login.findViewById(R.id.btn_al_offlineLogin));
        assertEquals(login.getString(R.string.account_not_exists), waitForToast());

        ShadowToast.reset();
        type(login, "stu1", "wrong");
        TestSupport.tap(login.findViewById(R.id.btn_al_offlineLogin));
        assertEquals(login.getString(R.string.password_error), waitForToast());

        type(login, "stu1", "pass1");
        TestSupport.tap(login.findViewById(R.id.btn_al_offlineLogin));
        // Read without waiting, so a successful offline login starts home directly, with no server
        // round trip.
        assertEquals(HomeActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(UserSession.getInstance().isOffline());
        assertEquals("1001", UserSession.getInstance().getUserId());
        // the filters offer the profile that the online login stored
        assertEquals(2, UserSession.getInstance().getClassList().size());
        assertEquals(3, UserSession.getInstance().getSubjectList().size());
        assertEquals(6, UserSession.getInstance().getSectionList().size());
    }

    @Test
    public void languageSwitchRelabelsAndIsKept() throws Exception {
        LoginActivity login = open();
        Button online = login.findViewById(R.id.btn_al_login);
        // With no stored language (0) the labels are English; the first tap stores 1 and switches
        // to Chinese, the second stores 2 and switches back.
        assertEquals("Log in", online.getText().toString());

        login.findViewById(R.id.btn_al_language).performClick();
        assertEquals("登录", online.getText().toString());
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(app).getInt("language", 0));
        assertTrue(help(login).contains("<h1>帮助</h1>"));

        login.findViewById(R.id.btn_al_language).performClick();
        assertEquals("Log in", online.getText().toString());
        assertEquals(2, PreferenceManager.getDefaultSharedPreferences(app).getInt("language", 0));
        assertTrue(help(login).contains("<h1>Help</h1>"));
    }

    /** The page that Help opens, in the web view screen. */
    private static String help(LoginActivity login) throws Exception {
        // The Help button's id is used as it stands in the layout.
        login.findViewById(R.id.btn_al_open_webveiw).performClick();
        Intent toPage = shadowOf(login).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), toPage.getComponent().getClassName());
        // The page text is fetched from the url extra that the web view screen would load.
        return TestSupport.get(toPage.getStringExtra("url"));
    }

    @Test
    public void schoolChosenByNameBecomesTheServer() throws Exception {
        // Emptying the provider keeps a saved account from logging in by itself while the dialog
        // is in use.
        EclassProvider.clear();
        // Port 80 is the default HTTP port, so requests that name no port still reach the stub.
        server.alsoListenOn(80);
        LoginActivity login = open();
        login.findViewById(R.id.ll_al_server).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog's custom view is the text field for the school name.
        EditText name = (EditText) shadowOf(dialog).getView();
        name.setText("yx100");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The server URL and the label change only after the lookup answers, so each is awaited
        // before the stored preference is checked.
        TestSupport.waitFor("the server", () -> server.url().equals(MyApplication.getServerUrl()));
        TestSupport.waitFor("the label", () -> "yx100".equals(((TextView) login.findViewById(R.id.tv_al_server)).getText().toString()));
        assertEquals(server.url(), AppUtils.getPreferenceString(app, "server_url"));

        // A full login through the chosen server shows that the new URL is the one in use.
        type(login, "stu1", "pass1");
        TestSupport.tap(login.findViewById(R.id.btn_al_login));
        TestSupport.waitFor("home", () -> shadowOf(login).peekNextStartedActivity() != null);
    }

    @Test
    public void permissionsAreAskedUntilGrantedOrLeadToTheSettings() throws Exception {
        String[] asked = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE};
        // Both permissions start denied, so opening the screen requests them with code 100.
        shadowOf(app).denyPermissions(asked);
        LoginActivity login = open();
        ShadowActivity.PermissionsRequest first = shadowOf(login).getLastRequestedPermission();
        assertEquals(100, first.requestCode);
        int[] refused = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};

        // refused, but the system may still ask: it asks again
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(asked[0], true);
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(asked[1], true);
        login.onRequestPermissionsResult(100, asked, refused);
        ShadowActivity.PermissionsRequest again = shadowOf(login).getLastRequestedPermission();
        // A new request object shows the screen asked again, and no dialog has appeared yet.
        assertNotSame(first, again);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // refused for good: the dialog that leads to the settings
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(asked[1], false);
        // Here one permission has lost its rationale while the other still has it, and that alone
        // is enough to bring the settings dialog.
        login.onRequestPermissionsResult(100, asked, refused);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(login.getString(R.string.permission_message), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work the button click posted.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(login).getNextStartedActivity();
        while (!Settings.ACTION_APPLICATION_DETAILS_SETTINGS.equals(started.getAction())) {
            started = shadowOf(login).getNextStartedActivity(); // the system's permission requests come first
        }
        // The package: URI points the settings screen at this app's own details page.
        assertEquals("package:" + app.getPackageName(), started.getDataString());

        // all granted: it goes on, asking no more
        shadowOf(app).grantPermissions(asked);
        login.onRequestPermissionsResult(100, asked, new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // The same request object as before means no further request was made once both
        // permissions were granted.
        assertSame(again, shadowOf(login).getLastRequestedPermission());
    }
}
