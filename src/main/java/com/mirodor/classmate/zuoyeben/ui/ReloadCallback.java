/*
 * Pull-to-refresh callback that reloads the resource list. The refreshing state ends only when the
 * handler receives a what=4, arg1=4 message.
 */
package com.mirodor.classmate.zuoyeben.ui;

import com.mirodor.classmate.zuoyeben.ui.widget.OnRefreshListener;

final class ReloadCallback implements OnRefreshListener {
    final NBHomeActivity activity;

    ReloadCallback(NBHomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onRefresh() {
        this.activity.loadResources();
    }
}
