/*
 * Turns numbered messages into UI changes on the home activity: logging out, showing toasts,
 * switching a resource row's download widgets, and refreshing the chapter and resource lists.
 * Senders pick the action with msg.what and, for codes 4 and 5, a sub-action with msg.arg1. Rows
 * are found through a tag string carried in the message bundle. The listeners in this package set
 * the activity's selection fields first and then post a what=4 message, so by the time this
 * handler runs, those fields already hold the new selection.
 */
package com.mirodor.classmate.zuoyeben.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.mirodor.classmate.zuoyeben.R;
import com.mirodor.classmate.zuoyeben.common.AppUtils;
import com.mirodor.classmate.zuoyeben.ui.widget.CircleProgress;

final class ActivityMessageHandler extends Handler {
    final NBHomeActivity activity;

    ActivityMessageHandler(NBHomeActivity activity) {
        this.activity = activity;
    }

    /**
     * Dispatches on msg.what, and codes not listed here are ignored. Visibility uses the raw
     * values 0 (View.VISIBLE) and 8 (View.GONE).
     */
    public final void handleMessage(Message msg) {
        View localView2;
        String str;
        View localView4;
        ImageView localIv;
        Bundle localBundle;
        switch (msg.what) {
            case 6:
                // Logs the user out under this activity's simple class name, then finishes the
                // activity.
                AppUtils.logout(this.activity, NBHomeActivity.class.getSimpleName());
                this.activity.finish();
                break;
            case 1:
                str = msg.getData().getString("info");
                Toast.makeText(this.activity, str, Toast.LENGTH_SHORT).show();
                break;
            case 3:
                Bundle localBundle2 = msg.getData();
                // The row tag has the form "userId/resourceId", as built by the resource open
                // listener. If no row carries it, for example because the row is not currently
                // created, the message is dropped.
                localView2 = this.activity.resourceListView.findViewWithTag(localBundle2.getString("tag"));
                if (localView2 == null) {
                    return;
                }
                // Returns the row to the not-downloaded state: download button shown, progress
                // ring and loaded mark hidden, followed by a hint to reload.
                localView2.findViewById(R.id.ib_vilu_download).setVisibility(0);
                localView2.findViewById(R.id.cp_vilu_download).setVisibility(8);
                localView2.findViewById(R.id.iv_vilu_loaded).setVisibility(8);
                this.activity.showMessage(this.activity.getString(R.string.open_error_to_reload));
                break;
            case 4:
                // Sub-actions: 2 re-filters resources, 3 refreshes the header and reloads
                // resources, 1 rebuilds chapters and resources after a subject change, and 4 ends
                // a running pull-to-refresh.
                switch (msg.arg1) {
                    case 2:
                        // Synchronizes on this handler, the same monitor used by the other adapter
                        // updates in this method.
                        synchronized (this) {
                            this.activity.resourceAdapter.updateData(this.activity.filterResources(), this.activity.resourceList);
                        }
                        break;
                    case 3:
                        this.activity.refreshHeader();
                        this.activity.loadResources();
                        break;
                    case 1:
                        synchronized (this) {
                            // The chapter items are about to be replaced, so any open group is
                            // collapsed and selectedIndex goes back to -1, meaning no group is
                            // open.
                            if (this.activity.selectedIndex != -1) {
                                this.activity.chapterListView.collapseGroup(this.activity.selectedIndex);
                            }
                            this.activity.selectedIndex = -1;
                            this.activity.updateChapterItems();
                            this.activity.chapterAdapter.updateData(this.activity.chapterItems, this.activity.sectionList);
                            this.activity.resourceAdapter.updateData(this.activity.filterResources(), this.activity.resourceList);
                        }
                        break;
                    case 4:
                        // Completes the refresh only when one is actually running.
                        if (this.activity.resourceListView.isRefreshing()) {
                            this.activity.resourceListView.onRefreshComplete();
                        }
                        break;
                }
                break;
            case 5:
                localView4 = this.activity.resourceListView.findViewWithTag(msg.getData().getString("tag"));
                if (localView4 == null) {
                    return;
                }

                CircleProgress localCp = (CircleProgress) localView4.findViewById(R.id.cp_vilu_download);
                ImageButton downloadButton = (ImageButton) localView4.findViewById(R.id.ib_vilu_download);
                localIv = (ImageView) localView4.findViewById(R.id.iv_vilu_loaded);

                // The widget layout follows arg1: 0 shows the ring at the "mainProgress" value, 2
                // shows the download button again and toasts "info", 1 shows only the loaded mark,
                // and 3 shows the ring at zero.
                if (msg.arg1 == 0) {
                    localIv.setVisibility(8);
                    downloadButton.setVisibility(8);
                    localCp.setVisibility(0);
                    Bundle localBundle3 = msg.getData();
                    localCp.setProgress(localBundle3.getInt("mainProgress"));
                } else if (msg.arg1 == 2) {
                    localBundle = msg.getData();
                    String str3 = localBundle.getString("info");
                    localIv.setVisibility(8);
                    downloadButton.setVisibility(0);
                    localCp.setVisibility(8);
                    Toast.makeText(this.activity, str3, Toast.LENGTH_SHORT).show();
                } else if (msg.arg1 == 1) {
                    localIv.setVisibility(0);
                    downloadButton.setVisibility(8);
                    localCp.setVisibility(8);
                } else if (msg.arg1 == 3) {
                    localIv.setVisibility(8);
                    downloadButton.setVisibility(8);
                    localCp.setVisibility(0);
                    localCp.setProgress(0);
                }
                break;

            case 2:
                // Reports the connection error, then re-filters the resource list from the data
                // the activity already holds.
                this.activity.showMessage(this.activity.getString(R.string.connect_error));
                synchronized (this) {
                    this.activity.resourceAdapter.updateData(this.activity.filterResources(), this.activity.resourceList);
                }
                break;
        }
    }
}
