/*
 * Pull-to-refresh listener that starts a fresh ECHomeLoadTask on every refresh, because an
 * AsyncTask instance can execute only once.
 */
package com.mirodor.classmate.zuoyeben.ui;

import com.mirodor.classmate.zuoyeben.ui.widget.OnRefreshListener;

final class ECHomeRefreshListener implements OnRefreshListener{
    final ECHomeActivity activity;
    ECHomeRefreshListener( ECHomeActivity activity){
        this.activity=activity;
    }
    
    @Override
    public final void onRefresh() {
        ECHomeLoadTask  loadtask=new ECHomeLoadTask(activity);
        loadtask.execute();
    }
    
}
