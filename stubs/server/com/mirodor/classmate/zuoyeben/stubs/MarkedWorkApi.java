/*
 * Part of the school server stand-in: the calls for the student's marked work and error-book adds.
 */
package com.mirodor.classmate.zuoyeben.stubs;

final class MarkedWorkApi {
    private MarkedWorkApi() {
    }

    static void register(SchoolServer server) {
    }
}
