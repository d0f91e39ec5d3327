/*
 * Starts SplashActivity under Robolectric against the SchoolServer that TestSupport.start brings
 * up, and checks where it routes and which server address it keeps. setUp gives each test a fresh
 * server. launch builds the splash from a given intent, requires it to be finishing, and returns
 * the next activity it started. The cases cover the address coming from the provider, from the
 * config file when the provider is empty, and a stored token of the same user restoring the
 * session.
 */
package com.mirodor.classmate.zuoyeben.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.mirodor.classmate.zuoyeben.TestSupport;
import com.mirodor.classmate.zuoyeben.UserSession;
import com.mirodor.classmate.zuoyeben.common.AppPaths;
import com.mirodor.classmate.zuoyeben.common.AppUtils;
import com.mirodor.classmate.zuoyeben.common.MyApplication;
import com.mirodor.classmate.zuoyeben.stubs.EclassProvider;
import com.mirodor.classmate.zuoyeben.stubs.SchoolServer;
import com.mirodor.classmate.zuoyeben.ui.ECHomeActivity;
import com.mirodor.classmate.zuoyeben.ui.SplashActivity;
import com.mirodor.classmate.zuoyeben.ui.login.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;

/** The start takes the server and login from outside and routes the user. */
@RunWith(RobolectricTestRunner.class)
public class StartupTest {
    private SchoolServer server;

    @Before
    public void setUp() {
        server = TestSupport.start();
    }

    /**
     * The splash must already be finishing when setup() returns, so its routing has to happen
     * inside the lifecycle calls setup() drives. The method returns the intent of the activity it
     * started, or null if it started none.
     */
    private Intent launch(Intent intent) {
        Activity splash = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
        assertTrue(splash.isFinishing());
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void providerServerIsStoredAndLoginOpens() {
        Intent next = launch(new Intent());
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // The provider's address must end up in two places: the application's current server URL
        // and the server_url preference.
        assertEquals(server.url(), MyApplication.getServerUrl());
        assertEquals(server.url(), AppUtils.getPreferenceString(RuntimeEnvironment.getApplication(), "server_url"));
    }

    @Test
    public void withoutProviderOrPreferencesTheConfigFileNamesTheServer() throws Exception {
        // With the provider emptied and no address stored, the address can only come from the file
        // at AppPaths.serverConfigFile. Its parent directory is created first because FileWriter
        // does not create missing directories.
        EclassProvider.clear();
        File ini = new File(AppPaths.serverConfigFile);
        ini.getParentFile().mkdirs();
        try (FileWriter out = new FileWriter(ini)) {
            out.write("name=yx100\nurl=" + server.url());
        }
        launch(new Intent());
        assertEquals(server.url(), MyApplication.getServerUrl());
    }

    @Test
    public void storedTokenOfTheSameUserRestoresTheSessionAndOpensTheNamedHome() {
        TestSupport.login("stu1", "pass1");
        // Clears the in-memory session left by the login, so the values checked below can only
        // come from the stored token. The provider then names user 1001, the user that login
        // belongs to.
        UserSession.getInstance().resetData();
        EclassProvider.set("user_id", "1001");

        // The ActivityName extra chooses which screen the splash opens once the session is
        // restored.
        Intent next = launch(new Intent().putExtra("ActivityName", "ECHomeActivity"));

        assertEquals(ECHomeActivity.class.getName(), next.getComponent().getClassName());
        UserSession session = UserSession.getInstance();
        assertTrue(session.isLoggedIn());
        assertEquals("1001", session.getUserId());
        assertEquals("李明", session.getUserName());
        // This check relies on issueToken returning the same token each time it is called for one
        // user.
        assertEquals(server.data.issueToken("1001"), session.getTokenId());
    }
}
