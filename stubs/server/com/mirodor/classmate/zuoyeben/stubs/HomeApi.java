/*
 * Part of the school server stand-in: the calls for the student's profile, assignment list and assignment packages.
 */
package com.mirodor.classmate.zuoyeben.stubs;

final class HomeApi {
    private HomeApi() {
    }

    static void register(SchoolServer server) {
    }
}
