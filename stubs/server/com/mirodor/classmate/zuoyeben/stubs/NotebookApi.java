/*
 * Part of the school server stand-in: the calls for the notebook's resources and files.
 */
package com.mirodor.classmate.zuoyeben.stubs;

final class NotebookApi {
    private NotebookApi() {
    }

    static void register(SchoolServer server) {
    }
}
