/*
 * Refreshes the error list off the UI thread. With local data, it reads the user's errors from the
 * DAO, calls markSyncing and posts message 4 to the handler. It uses arg1 1 when no chapter group
 * is open (syncStatus -1), which rebuilds the chapters, and arg1 0 otherwise, which only
 * refilters. Without local data it falls back to loadUserErrors. The result is null and is used
 * only to end the refresh animation.
 */
package com.mirodor.classmate.zuoyeben.ui;

import android.os.AsyncTask;
import android.os.Message;

final class ECHomeLoadTask extends AsyncTask<Void, Void, String[]> {
final ECHomeActivity activity;
ECHomeLoadTask(ECHomeActivity activity){
    this.activity=activity;
}
    
    // loads errors from the local store if available, otherwise requests them
    private String[] loadClassData(){

        if(activity.dataStore.hasLocalData()){
            synchronized(this){
                activity.userErrors=activity.errorDao.listUserErrors(activity.dataStore.getUserId());
                ECHomeActivity.markSyncing(activity);
                
                Message message=new Message();
                message.what=4;
                if(activity.syncStatus==-1){
                    message.arg1=1;
                }else{
                    message.arg1=0;
                }
                activity.handler.sendMessage(message);
            }
        }else{
            try {
                ECHomeActivity.loadUserErrors(activity);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }
    
    
	@Override
	protected String[] doInBackground(Void ...arg0) {
		 return loadClassData();
	}
	
	
	@Override
	protected void onPostExecute(String[] list) {
        // Runs on the UI thread after either branch of the background load.
        activity.errorListView.onRefreshComplete();
		super.onPostExecute(list);
	}
	
}
