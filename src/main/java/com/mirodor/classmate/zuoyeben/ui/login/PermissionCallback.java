/*
 * Takes the permission results that LoginActivity.onRequestPermissionsResult forwards. When every
 * permission is granted and the request code is 100, saved state is reloaded. After a denial it
 * builds a dialog through a.a(activity) when a.a(activity, denied) returns true, otherwise it
 * checks again through checkPermissions.
 */
package com.mirodor.classmate.zuoyeben.ui.login;

import android.util.Log;

import com.a.b.a;
import com.a.b.f;
import com.mirodor.classmate.zuoyeben.R;

import java.util.List;

final class PermissionCallback implements f {

    final LoginActivity activity;

    PermissionCallback(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void a(int requestCode) {
        final String[] permissions = LoginActivity.permissions;
        // Any other request code, or a false a.a result, leaves the saved state as it was.
        if (requestCode == 100 && a.a(activity, permissions)) {
            Log.d(LoginActivity.logTag, "request permission success.");
            activity.readSavedState();
        }
    }

    @Override
    public final void a(List<String> denied) {
        if (a.a(activity, denied)) {
            a.a(activity)
                    .a(activity.getString(R.string.permission_title))
                    .b(activity.getString(R.string.permission_message))
                    .c(activity.getString(R.string.permission_set)).a();
        } else {
            activity.checkPermissions();
        }
    }
}
