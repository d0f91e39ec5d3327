/*
 * Stand-in for the "eclass" app's content provider (another program), which hands the app its
 * server and login: content://com.mirodor.classmate.eclass/string/<key> and /int/<key>. It answers
 * from the values it is given, in column 2 of one row, as the app reads them. Its server_url is the
 * setting that points the app at the stand-in school server on this machine.
 */
package com.mirodor.classmate.zuoyeben.stubs;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EclassProvider extends ContentProvider {
    public static final String AUTHORITY = "com.mirodor.classmate.eclass";
    private static final Map<String, Object> VALUES = new HashMap<String, Object>();

    /** Sets a value, e.g. ("server_url", "http://127.0.0.1:1234") or ("language", 2); null removes it. */
    public static synchronized void set(String key, Object value) {
        if (value == null) {
            VALUES.remove(key);
        } else {
            VALUES.put(key, value);
        }
    }

    public static synchronized void clear() {
        VALUES.clear();
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<String> segments = uri.getPathSegments();
        Object value;
        synchronized (EclassProvider.class) {
            value = segments.size() == 2 ? VALUES.get(segments.get(1)) : null;
        }
        if (value == null) {
            return null;
        }
        MatrixCursor cursor = new MatrixCursor(new String[] {"_id", "key", "value"});
        cursor.addRow(new Object[] {1, segments.get(1), "int".equals(segments.get(0)) ? Integer.valueOf(String.valueOf(value)) : String.valueOf(value)});
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
