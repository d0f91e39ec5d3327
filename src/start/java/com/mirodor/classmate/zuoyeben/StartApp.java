/*
 * Runs the app under Robolectric against the local school server and reports the first screen a
 * user would land on. The server's name and address go into the eclass provider before the
 * provider is registered and before the splash screen is built, so both are in place when the app
 * starts, and the storage and phone-state permissions are granted beforehand. The splash screen
 * only hands on through an intent, so that intent is built into its own activity. The main looper
 * is then drained, and the visible text of that activity is printed and its window drawn into a
 * PNG.
 */
package com.mirodor.classmate.zuoyeben;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.mirodor.classmate.zuoyeben.stubs.EclassProvider;
import com.mirodor.classmate.zuoyeben.stubs.SchoolServer;
import com.mirodor.classmate.zuoyeben.ui.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: runs the stand-in school server, registers the stand-in eclass provider that points the
 * app at it, launches SplashActivity as a phone's launcher would, follows it to the screen it opens,
 * and prints what that screen shows (its text, and a picture in target/start-screen.png).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        SchoolServer server = SchoolServer.get();
        EclassProvider.set("server_name", "yx100");
        EclassProvider.set("server_url", server.url());
        Robolectric.setupContentProvider(EclassProvider.class, EclassProvider.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        System.out.println("school server: " + server.url());

        // An ACTION_MAIN intent with the LAUNCHER category is what a tap on the home-screen icon
        // sends; setup() takes the splash screen through create, start and resume.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Activity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        // getNextStartedActivity takes the intent the splash screen started. Its class is loaded
        // by name, so whichever screen the splash screen chose gets built without naming it here.
        // If the splash screen started nothing, next is null and the run stops with an exception.
        Intent next = shadowOf(splash).getNextStartedActivity();
        Activity screen = Robolectric.buildActivity(
                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        // Idling the main looper runs the work the new screen posted, so the printed text and the
        // picture show its settled state.
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("first screen: " + screen.getClass().getSimpleName());
        print(screen.getWindow().getDecorView(), "  ");

        View root = screen.getWindow().getDecorView();
        // An exact 720 by 1280 measure and layout gives the decor view a size, and the bitmap has
        // the same size, so draw fills the whole picture.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start-screen.png");
        // mkdirs creates the target folder on a first run and does nothing if it already exists.
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("picture: " + png.getAbsolutePath());
    }

    /**
     * Walks the tree depth first. A view that is not VISIBLE returns before its children are
     * visited, so a hidden container hides its whole subtree. The indent is passed on unchanged,
     * so every line gets the same prefix.
     */
    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            String shown = text.getText().toString();
            // An empty EditText prints its hint in brackets, for example an empty field with the
            // hint "Account" prints "[Account]". Views that end up with no text print nothing.
            if (shown.isEmpty() && view instanceof EditText && text.getHint() != null) {
                shown = "[" + text.getHint() + "]";
            }
            if (!shown.isEmpty()) {
                System.out.println(indent + view.getClass().getSimpleName() + ": " + shown);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent);
            }
        }
    }
}
