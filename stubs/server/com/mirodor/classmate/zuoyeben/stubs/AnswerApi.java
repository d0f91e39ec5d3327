/*
 * Part of the school server stand-in: the calls for handing in answers.
 */
package com.mirodor.classmate.zuoyeben.stubs;

final class AnswerApi {
    private AnswerApi() {
    }

    static void register(SchoolServer server) {
    }
}
