/*
 * Part of the school server stand-in: the calls for the update host (update.xml and the apk).
 */
package com.mirodor.classmate.zuoyeben.stubs;

final class UpdateApi {
    private UpdateApi() {
    }

    static void register(SchoolServer server) {
    }
}
