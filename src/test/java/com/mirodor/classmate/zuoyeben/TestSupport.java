package com.mirodor.classmate.zuoyeben;

import static org.junit.Assert.assertArrayEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;


import com.mirodor.classmate.zuoyeben.common.AppPaths;
import com.mirodor.classmate.zuoyeben.stubs.EclassProvider;
import com.mirodor.classmate.zuoyeben.stubs.SchoolServer;
import com.mirodor.classmate.zuoyeben.ui.SplashActivity;
import com.mirodor.classmate.zuoyeben.ui.login.LoginActivity;
import com.mirodor.classmate.zuoyeben.ui.settings.SettingsPrefActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

/** What every test starts from: the stand-in server and eclass provider, and a device with no app data. */
public final class TestSupport {
    private TestSupport() {
    }

    /** Resets the server's data, points the eclass provider at it and forgets the app's files and session. */
    public static SchoolServer start() {
        SchoolServer server = SchoolServer.get();
        server.reset();
        EclassProvider.clear();
        EclassProvider.set("server_name", "yx100");
        EclassProvider.set("server_url", server.url());
        Robolectric.setupContentProvider(EclassProvider.class, EclassProvider.AUTHORITY);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        UserSession.getInstance().resetData();
        // AppPaths keeps the first test's storage folder: every test uses that one, mounted
        ShadowEnvironment.setExternalStorageDirectory(new File(AppPaths.externalDir).toPath());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // the device's clock (which the lists' date windows read) shows today
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        deleteTree(new File(AppPaths.externalDir, ".ClassMate"));
        return server;
    }

    /** Runs the main looper until the condition holds (background threads finish meanwhile). */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Starts the app and logs in online through the login screen, as a user would; answers the
     * intent of the screen that the login opens.
     */
    public static Intent login(String account, String password) {
        Intent toLogin = shadowOf(Robolectric.buildActivity(SplashActivity.class).setup().get()).getNextStartedActivity();
        final Activity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
        EditText accountInput = login.findViewById(R.id.et_al_account);
        EditText passwordInput = login.findViewById(R.id.et_al_password);
        accountInput.setText(account);
        passwordInput.setText(password);
        passwordInput.requestFocus();
        tap(login.findViewById(R.id.btn_al_login));
        waitFor("login", () -> shadowOf(login).peekNextStartedActivity() != null);
        return shadowOf(login).getNextStartedActivity();
    }

    /** Taps a button that ignores a second tap within a second (a guard the app keeps across screens). */
    public static void tap(View button) {
        try {
            Thread.sleep(1100);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        button.performClick();
    }

    /** Taps the row of a setting on the settings screen, as a user changes it there. */
    public static void switchSetting(String key) {
        SettingsPrefActivity settings = Robolectric.buildActivity(SettingsPrefActivity.class).setup().get();
        ListView list = settings.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) == settings.findPreference(key)) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
                return;
            }
        }
        throw new AssertionError("no setting " + key);
    }

    /** Presses and lets go of the back key, as a finger does. */
    public static void pressBack(Activity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        waitFor("back", () -> true);
    }

    /** The body of a page of the server, as a web view fetches it. */
    public static String get(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Pulls a list down past its header and lets go, as a finger would. */
    public static void pull(View list) {
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 40; y <= 1000; y += 40) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 1100, MotionEvent.ACTION_UP, 100, 1000, 0));
    }

    /** A touch of two fingers, at x0 and x1 on the line y = 200. */
    public static MotionEvent twoFingers(int action, float x0, float x1) {
        MotionEvent.PointerProperties[] fingers = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            fingers[i] = new MotionEvent.PointerProperties();
            fingers[i].id = i;
            fingers[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            at[i] = new MotionEvent.PointerCoords();
            at[i].x = i == 0 ? x0 : x1;
            at[i].y = 200;
        }
        long t = SystemClock.uptimeMillis();
        return MotionEvent.obtain(t, t, action, 2, fingers, at, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /**
     * Two fingers land 5 px apart, too close to start a pinch, then spread to 200 px apart on the
     * touched view: the image neither zooms nor moves.
     */
    public static void spreadFingersFromTogether(View touched, ImageView image) {
        float[] before = new float[9];
        float[] after = new float[9];
        image.getImageMatrix().getValues(before);
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        long t = SystemClock.uptimeMillis();
        touched.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 200, 0));
        touched.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_POINTER_DOWN | second, 100, 105));
        touched.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_MOVE, 100, 300));
        touched.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_POINTER_UP | second, 100, 300));
        touched.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 200, 0));
        image.getImageMatrix().getValues(after);
        assertArrayEquals(before, after, 0.01f);
    }

    public static void deleteTree(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteTree(child);
            }
        }
        file.delete();
    }
}
