/*
 * Stand-in for the runtime-permission helper library that the app was built with (its names are
 * obfuscated and no registry serves it). Only the members that LoginActivity and PermissionCallback
 * call, done through Android's own permission calls.
 */
package com.a.b;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import java.util.List;

public final class a {
    /** The request code that the results arrive with. */
    public static final int REQUEST_CODE = 100;

    private a() {
    }

    /** Whether every one of the permissions is granted. */
    public static boolean a(Context context, String[] permissions) {
        for (String permission : permissions) {
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /** Whether one of the refused permissions is refused for good (the system asks no more). */
    public static boolean a(Activity activity, List<String> denied) {
        for (String permission : denied) {
            if (!activity.shouldShowRequestPermissionRationale(permission)) {
                return true;
            }
        }
        return false;
    }

    /** Starts a request. */
    public static Request b(Activity activity) {
        return new Request(activity);
    }

    /** The dialog that leads to the app's settings page. */
    public static SettingsDialog a(Activity activity) {
        return new SettingsDialog(activity);
    }

    public static final class Request {
        private final Activity activity;
        private String[] permissions = new String[0];

        Request(Activity activity) {
            this.activity = activity;
        }

        public Request a() {
            return this;
        }

        public Request a(String[] permissions) {
            this.permissions = permissions;
            return this;
        }

        /** Asks the system; the answer comes to the activity's onRequestPermissionsResult. */
        public void b() {
            activity.requestPermissions(permissions, REQUEST_CODE);
        }
    }

    public static final class SettingsDialog {
        private final Activity activity;
        private String title;
        private String message;
        private String positive;

        SettingsDialog(Activity activity) {
            this.activity = activity;
        }

        public SettingsDialog a(String title) {
            this.title = title;
            return this;
        }

        public SettingsDialog b(String message) {
            this.message = message;
            return this;
        }

        public SettingsDialog c(String positive) {
            this.positive = positive;
            return this;
        }

        public void a() {
            new AlertDialog.Builder(activity)
                    .setTitle(title)
                    .setMessage(message)
                    .setNegativeButton(android.R.string.cancel, null)
                    .setPositiveButton(positive, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                    Uri.fromParts("package", activity.getPackageName(), null));
                            activity.startActivity(intent);
                        }
                    })
                    .show();
        }
    }
}
