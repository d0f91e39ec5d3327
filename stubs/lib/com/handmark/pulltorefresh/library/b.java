/*
 * Stand-in for the refresh listener of the Android-PullToRefresh library (Chris Banes), under the
 * ProGuard-obfuscated names that the app calls and no published build has: interface b is the old
 * no-argument OnRefreshListener, and a() is onRefresh().
 */
package com.handmark.pulltorefresh.library;

public interface b {
    /** onRefresh: the user pulled the list down to have it reloaded. */
    void a();
}
