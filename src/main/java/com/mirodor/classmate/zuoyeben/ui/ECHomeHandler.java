/*
 * Applies ECHomeActivity's UI updates according to the message code. Code 1 shows the bundled
 * "info" text as a toast. Code 2 reports a connection error and refilters. Code 4 either refilters
 * errors (arg1 0) or rebuilds the chapter list for a new subject (arg1 1). Code 5 updates the
 * download controls of one error row, and code 6 logs out and finishes. Code 3 and unknown codes
 * do nothing. The load task and click listeners post these messages instead of touching the views
 * themselves.
 */
package com.mirodor.classmate.zuoyeben.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import com.mirodor.classmate.zuoyeben.R;
import com.mirodor.classmate.zuoyeben.common.AppUtils;
import com.mirodor.classmate.zuoyeben.ui.widget.CircleProgress;

final class ECHomeHandler extends Handler{
	final ECHomeActivity activity;
	ECHomeHandler(ECHomeActivity activity){
		this.activity=activity;
	}
	
	@Override
	public final void handleMessage(Message msg)
	{
		switch(msg.what){
		case 1:
			String info=msg.getData().getString("info");
			Toast.makeText(activity, info, Toast.LENGTH_SHORT).show();
			break;
		case 2:
			ECHomeActivity.showToast(activity, activity.getString(R.string.connect_error));
			// Filtering and handing displayErrors to the adapter happen together under the
			// handler's lock.
			synchronized(this){
				ECHomeActivity.filterBySubjectAndChapter(activity);
				activity.errorAdapter.replaceItems(activity.displayErrors);
			}
			
			break;
		case 3:
			break;

		case 4:
			switch (msg.arg1) {
			case 0:
				synchronized(this){
					ECHomeActivity.filterBySubjectAndChapter(activity);
					activity.errorAdapter.replaceItems(activity.displayErrors);
				}
				
				// Ends the pull-to-refresh animation once the refiltered list is in place.
				activity.errorListView.onRefreshComplete();
				break;
			case 1:
				synchronized (this) {
				    // A new subject invalidates the open chapter group. It is collapsed and
				    // syncStatus cleared before the chapter list and adapter are rebuilt, and
				    // errors are then filtered by subject alone.
				    if(activity.syncStatus!=-1){
				        activity.chapterListView.collapseGroup(activity.syncStatus);
				    }
					activity.syncStatus = -1;
					ECHomeActivity.updateChapterList(activity);
					activity.chapterAdapter.updateData(activity.displayChapters, activity.sections);
					ECHomeActivity.filterBySubject(activity);
					activity.errorAdapter.replaceItems(activity.displayErrors);
				}
				break;
			}
			break;

		case 5:
			Bundle bundle=msg.getData();
            String zipName=bundle.getString("tag");
            // The row is found by the "tag" string sent with the message; if no view in the list
            // carries that tag, the update is dropped.
            View mapitem=activity.errorListView.findViewWithTag(zipName);
            if(mapitem==null){
            	return;
            }
            CircleProgress cp=(CircleProgress) mapitem.findViewById(R.id.cp_vilu_download);
            ImageButton bt1=(ImageButton)mapitem.findViewById(R.id.ib_vilu_download);
            ImageButton bt2=(ImageButton)mapitem.findViewById(R.id.ib_vilu_open);

            // arg1: 0 progress, 1 done, 2 failed, 3 started
            if(msg.arg1==0){
            	bt2.setVisibility(View.GONE);
            	bt1.setVisibility(View.GONE);
            	cp.setVisibility(View.VISIBLE);
               	cp.setProgress(msg.getData().getInt("mainProgress"));
            	
            }else if(msg.arg1==2){
            	bt2.setVisibility(View.GONE);
            	bt1.setVisibility(View.VISIBLE);
				cp.setVisibility(View.GONE);
            	Toast.makeText(activity, msg.getData().getString("info"), Toast.LENGTH_SHORT).show();
            	
            }else if(msg.arg1==1){
            	bt2.setVisibility(View.VISIBLE);
            	bt1.setVisibility(View.GONE);
            	cp.setVisibility(View.GONE);
            	
            }else if(msg.arg1==3){
            	bt2.setVisibility(View.GONE);
            	bt1.setVisibility(View.GONE);
            	cp.setVisibility(View.VISIBLE);
            	cp.setProgress(0);
            	
            }
			break;
		case 6:
			// Clears the login through AppUtils.logout and then closes the screen.
			AppUtils.logout(activity, ECHomeActivity.class.getSimpleName());
			activity.finish();
			break;
		}
	
		
	}
}
