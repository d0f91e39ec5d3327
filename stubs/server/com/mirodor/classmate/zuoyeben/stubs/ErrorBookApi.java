/*
 * Part of the school server stand-in: the calls for the error book.
 */
package com.mirodor.classmate.zuoyeben.stubs;

final class ErrorBookApi {
    private ErrorBookApi() {
    }

    static void register(SchoolServer server) {
    }
}
