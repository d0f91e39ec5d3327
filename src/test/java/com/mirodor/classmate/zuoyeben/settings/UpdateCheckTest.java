/*
 * Checks the update check that the home screen starts about a second after login, against the stub
 * server, which also listens on port 8888. Each test publishes a version record, if needed, and
 * tells the package manager about the apk's signer before the home screen opens. It then follows
 * the dialogs the check shows. A newer version with the same signer leads from the prompt to a
 * progress dialog and then to an installer intent through the FileProvider. A different signer
 * still downloads the apk but starts nothing, and the installed version fetches update.xml but
 * shows no prompt.
 */
package com.mirodor.classmate.zuoyeben.settings;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.OpenableColumns;
import android.widget.TextView;

import com.mirodor.classmate.zuoyeben.R;
import com.mirodor.classmate.zuoyeben.TestSupport;
import com.mirodor.classmate.zuoyeben.common.AppPaths;
import com.mirodor.classmate.zuoyeben.stubs.SchoolServer;
import com.mirodor.classmate.zuoyeben.ui.HomeActivity;
import com.mirodor.classmate.zuoyeben.ui.widget.CustomDialog;
import com.mirodor.classmate.zuoyeben.ui.widget.ProgressDialog2;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;


import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/** The update check that the home screen starts, with its prompt, download and install. */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {
    private SchoolServer server;
    private Activity home;

    @Before
    public void setUp() {
        server = TestSupport.start();
        // Requests the app makes to port 8888 reach the same stub server and its data.
        server.alsoListenOn(8888);
    }

    @Test
    public void newerVersionPromptsThenDownloadsAndStartsTheInstaller() throws Exception {
        JSONObject newest = release();
        // The test reads the same resource the server serves, /stubdata/ plus the record's apk
        // path, so the bytes can be compared after the download.
        byte[] served = read(getClass().getResourceAsStream("/stubdata/" + newest.getString("apk")));
        deviceKnowsSigner(served, true);

        home = openHome();
        CustomDialog prompt = waitForShown(CustomDialog.class);
        TextView message = prompt.findViewById(R.id.message);
        assertEquals(newest.getString("desc"), message.getText().toString());
        assertEquals(home.getString(R.string.update_info), ((TextView) prompt.findViewById(R.id.title)).getText().toString());

        // Accepting closes the prompt and opens the download progress dialog.
        prompt.findViewById(R.id.positiveButton).performClick();
        assertFalse(prompt.isShowing());
        ProgressDialog2 progress = shown(ProgressDialog2.class);
        assertEquals(home.getString(R.string.download_version_info), ((TextView) progress.findViewById(R.id.title)).getText().toString());

        // The download runs off the main thread, so the test polls until some activity has been
        // started.
        TestSupport.waitFor("installer", () -> shadowOf(home).peekNextStartedActivity() != null);
        Intent install = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The installer reads the apk through a content uri, so the intent must grant read
        // permission.
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertFalse(progress.isShowing());

        File apk = new File(AppPaths.updateApkFile);
        // The saved update file must match the served apk byte for byte.
        assertArrayEquals(served, Files.readAllBytes(apk.toPath()));
        Uri uri = install.getData();
        assertEquals("content", uri.getScheme());
        assertEquals("com.mirodor.classmate.zuoyeben.fileprovider", uri.getAuthority());
        // the real FileProvider answers for the downloaded file
        try (Cursor file = home.getContentResolver().query(uri, null, null, null, null)) {
            assertTrue(file.moveToFirst());
            // The provider reports the downloaded file's name and its exact size.
            assertEquals(apk.getName(), file.getString(file.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            assertEquals(served.length, file.getLong(file.getColumnIndex(OpenableColumns.SIZE)));
        }
    }

    @Test
    public void apkOfAnotherSignerIsDownloadedButNotInstalled() throws Exception {
        JSONObject newest = release();
        byte[] served = read(getClass().getResourceAsStream("/stubdata/" + newest.getString("apk")));
        deviceKnowsSigner(served, false);

        home = openHome();
        // The same flow is used as above, but the installed app carries a different signer.
        waitForShown(CustomDialog.class).findViewById(R.id.positiveButton).performClick();
        ProgressDialog2 progress = shown(ProgressDialog2.class);
        // The progress dialog closing marks the end of the download. After that, no installer is
        // started.
        TestSupport.waitFor("download", () -> !progress.isShowing());
        assertArrayEquals(served, Files.readAllBytes(new File(AppPaths.updateApkFile).toPath()));
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void sameVersionShowsNothing() throws Exception {
        // the server's newest version is the installed one
        assertEquals(packageInfo().versionCode, server.data.find("appVersions", "appName", "ZuoYeBen").getInt("versionCode"));

        home = openHome();
        // Waits until the server has logged an update.xml request, then lets the check finish
        // before asserting that no prompt appeared and the apk was never requested.
        TestSupport.waitFor("update.xml served", () -> !server.data.where("updateRequests", "file", "update.xml").isEmpty());
        settle();
        assertNull(shown(CustomDialog.class));
        assertTrue(server.data.where("updateRequests", "file", "ZuoYeBen.apk").isEmpty());
    }

    /** The server gets a new version of the app: 1.1, with the apk that it serves. */
    private JSONObject release() throws Exception {
        // The desc text becomes the prompt's message, and apk is the served path under /stubdata.
        JSONObject version = new JSONObject().put("appName", "ZuoYeBen").put("versionCode", 2).put("versionName", "1.1")
                .put("desc", "1. 错题本可以按章节浏览\n2. 修正了下载作业时的进度显示").put("apk", "apk/ZuoYeBen-1.1.apk");
        server.data.insert("appVersions", version);
        return version;
    }

    private Activity openHome() {
        // Login must lead to the home screen, because the home screen is what starts the check.
        Intent toHome = TestSupport.login("stu1", "pass1");
        assertEquals(HomeActivity.class.getName(), toHome.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(HomeActivity.class, toHome).setup().get();
        // the home screen starts the check a second after it opens
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return screen;
    }

    /**
     * The served apk's signer, and the installed app's: the same one, or another. Robolectric can't
     * read an apk's signature block, so the JDK reads the signer of the served bytes and the package
     * manager is told it, with the package facts that it parses from the same bytes itself.
     */
    private void deviceKnowsSigner(byte[] apkBytes, boolean installedBySameSigner) throws Exception {
        File copy = File.createTempFile("served", ".apk");
        Files.write(copy.toPath(), apkBytes);
        Signature signer;
        // The jar is opened with verification on. The JDK only reports an entry's code signers
        // after that entry has been read to its end, hence the read.
        try (JarFile jar = new JarFile(copy, true)) {
            JarEntry manifest = jar.getJarEntry("AndroidManifest.xml");
            read(jar.getInputStream(manifest));
            // The first certificate of the first signer becomes the Android Signature for the
            // served apk.
            signer = new Signature(manifest.getCodeSigners()[0].getSignerCertPath().getCertificates().get(0).getEncoded());
        }
        PackageManager pm = app().getPackageManager();
        // Package facts are parsed from a temporary copy, because the app's own update file does
        // not exist yet.
        PackageInfo archive = pm.getPackageArchiveInfo(copy.getPath(), 0);
        assertNotNull(archive);
        archive.signatures = new Signature[] {signer};
        // Registered under the update file's path, so when the app inspects the downloaded apk, it
        // gets these facts with the signer.
        shadowOf(pm).setPackageArchiveInfo(new File(AppPaths.updateApkFile).getPath(), archive);
        // The installed package gets either the served apk's signer or an unrelated signature,
        // which decides whether the install step is reached.
        shadowOf(pm).getInternalMutablePackageInfo(app().getPackageName()).signatures =
                new Signature[] {installedBySameSigner ? signer : new Signature("3082")};
    }

    private PackageInfo packageInfo() throws Exception {
        return app().getPackageManager().getPackageInfo(app().getPackageName(), 0);
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Lets the check thread and the main looper run on for a while. */
    private static void settle() throws InterruptedException {
        // For 1.5 s, runs pending main-looper work every 50 ms, so that results posted by the
        // check thread are handled.
        long end = System.currentTimeMillis() + 1500;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    private static <T extends Dialog> T waitForShown(Class<T> type) {
        TestSupport.waitFor(type.getSimpleName(), () -> shown(type) != null);
        return shown(type);
    }

    private static <T extends Dialog> T shown(Class<T> type) {
        // Returns the first shown dialog of the type that is still showing, or null if there is
        // none.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (type.isInstance(dialog) && dialog.isShowing()) {
                return type.cast(dialog);
            }
        }
        return null;
    }

    private static byte[] read(InputStream in) throws Exception {
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // Copies 8 KB at a time until read signals the end, then closes the stream through the
            // try block.
            for (int n; (n = stream.read(buffer)) > 0;) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }
}
