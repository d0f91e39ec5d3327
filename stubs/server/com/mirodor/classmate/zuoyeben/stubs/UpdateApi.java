/*
 * Part of the school server stand-in: the calls for the update host (update.xml and the apk).
 * The update host is the fixed http://www.app-update.example:8888 of the app's code; a test maps it
 * to this server with the hosts file and SchoolServer.get().alsoListenOn(8888).
 * Both answers come from the table appVersions: the newest version of the app named ZuoYeBen
 * (its name, version code and name, description, and the apk file under stubs/data that it serves;
 * the seed holds only 1.0, the installed version, with no apk, and a test releases a newer one).
 * Each file handed out is logged in the table updateRequests.
 * stubs/data/apk/ZuoYeBen-1.1.apk is a real, small apk of this package (version code 2, name 1.1, no
 * code): made with aapt from a manifest alone and signed with apksigner by a throwaway key (not kept).
 */
package com.mirodor.classmate.zuoyeben.stubs;

import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;

final class UpdateApi {
    static final String APP_NAME = "ZuoYeBen";

    private UpdateApi() {
    }

    static void register(final SchoolServer server) {
        server.route("/android-update/ZuoYeBen/update.xml", "", request -> {
            served(server, "update.xml");
            JSONObject version = newest(server);
            if (version == null) {
                return "<update></update>";
            }
            return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<update>\n"
                    + "  <AppName>" + xml(version.optString("appName")) + "</AppName>\n"
                    + "  <VersionCode>" + version.optInt("versionCode") + "</VersionCode>\n"
                    + "  <VersionName>" + xml(version.optString("versionName")) + "</VersionName>\n"
                    + "  <Desc>" + xml(version.optString("desc")) + "</Desc>\n"
                    + "</update>\n";
        });
        server.route("/android-update/ZuoYeBen/ZuoYeBen.apk", "", request -> {
            served(server, "ZuoYeBen.apk");
            JSONObject version = newest(server);
            if (version == null || version.optString("apk").isEmpty()) {
                throw new IOException("no apk of " + APP_NAME + " to serve");
            }
            return apk(version.optString("apk"));
        });
    }

    /** The server's log of what the update host handed out (table updateRequests). */
    static void served(SchoolServer server, String file) throws Exception {
        server.data.insert("updateRequests", new JSONObject().put("file", file));
    }

    /** The row of the highest version code of the app, or null. */
    static JSONObject newest(SchoolServer server) {
        JSONObject best = null;
        for (JSONObject row : server.data.where("appVersions", "appName", APP_NAME)) {
            if (best == null || row.optInt("versionCode") > best.optInt("versionCode")) {
                best = row;
            }
        }
        return best;
    }

    /** The bytes of an apk file of the update data (stubs/data/..., on the class path under /stubdata/). */
    static byte[] apk(String name) throws IOException {
        try (InputStream in = UpdateApi.class.getResourceAsStream("/stubdata/" + name)) {
            if (in == null) {
                throw new IOException("no apk " + name);
            }
            return Request.readAll(in);
        }
    }

    private static String xml(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
