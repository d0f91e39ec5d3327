/*
 * Part of the school server stand-in: the calls for peer marking.
 */
package com.mirodor.classmate.zuoyeben.stubs;

final class MarkingApi {
    private MarkingApi() {
    }

    static void register(SchoolServer server) {
    }
}
