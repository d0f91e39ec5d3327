/*
 * Part of the school server stand-in: its data. Each table is a JSON array of rows, seeded from
 * stubs/data/<table>.json (on the class path under /stubdata/) and changed by the app's calls.
 */
package com.mirodor.classmate.zuoyeben.stubs;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ServerData {
    private static final String SECRET = "school-server-stand-in";
    private final Map<String, JSONArray> tables = new HashMap<String, JSONArray>();
    /** Tokens that were revoked since the last reset. */
    private final List<String> revoked = new ArrayList<String>();

    public synchronized void reset() {
        tables.clear();
        revoked.clear();
    }

    /** A table's rows (live: changes stay until the next reset). */
    public synchronized JSONArray table(String name) {
        JSONArray rows = tables.get(name);
        if (rows == null) {
            rows = load(name);
            tables.put(name, rows);
        }
        return rows;
    }

    /** The rows of a table whose field has the value (compared as text). */
    public synchronized List<JSONObject> where(String table, String field, Object value) {
        List<JSONObject> found = new ArrayList<JSONObject>();
        JSONArray rows = table(table);
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.optJSONObject(i);
            if (row != null && String.valueOf(value).equals(row.optString(field))) {
                found.add(row);
            }
        }
        return found;
    }

    /** The first row whose field has the value, or null. */
    public synchronized JSONObject find(String table, String field, Object value) {
        List<JSONObject> rows = where(table, field, value);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public synchronized void insert(String table, JSONObject row) {
        table(table).put(row);
    }

    /**
     * The token that a user's login is given: the same after a restart, so a stored token stays
     * good, and a new one once the last was revoked.
     */
    public synchronized String issueToken(String userId) {
        String token = sign(userId);
        for (int generation = 1; revoked.contains(token); generation++) {
            token = sign(userId + "." + generation);
        }
        return token;
    }

    private static String sign(String id) {
        return id + "." + digest(SECRET + id).substring(0, 16);
    }

    /** The user a token was issued to, or null for a token the server didn't issue. */
    public synchronized String userForToken(String token) {
        int dot = token == null ? -1 : token.indexOf('.');
        if (dot <= 0 || revoked.contains(token)) {
            return null;
        }
        String userId = token.substring(0, dot);
        return sign(token.substring(0, token.lastIndexOf('.'))).equals(token)
                && find("users", "userId", userId) != null ? userId : null;
    }

    /** The server forgets a token (as when the session expires on the server). */
    public synchronized void revoke(String token) {
        revoked.add(token);
    }

    private static JSONArray load(String name) {
        try (InputStream in = ServerData.class.getResourceAsStream("/stubdata/" + name + ".json")) {
            if (in == null) {
                return new JSONArray();
            }
            return new JSONArray(new String(Request.readAll(in), StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("stub data " + name, e);
        }
    }

    static String digest(String text) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : hash) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
