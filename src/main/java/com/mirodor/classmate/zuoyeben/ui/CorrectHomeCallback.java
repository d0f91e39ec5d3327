/*
 * Pull-to-refresh listener that hands every refresh request to CorrectHomeActivity, which reloads
 * through refreshData.
 */
package com.mirodor.classmate.zuoyeben.ui;

import com.mirodor.classmate.zuoyeben.ui.widget.OnRefreshListener;

final class CorrectHomeCallback implements OnRefreshListener{
    final CorrectHomeActivity activity;
    CorrectHomeCallback(CorrectHomeActivity activity){
        this.activity=activity;
    }

    @Override
    public final void onRefresh() {
        activity.refreshData();
    }
}
