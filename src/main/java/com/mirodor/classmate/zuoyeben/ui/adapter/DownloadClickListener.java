/*
 * Starts a download of one resource when its row's button is tapped. It refuses, with a toast,
 * when the session is offline, when five or more downloads are counted as running, or when the
 * shared download list already holds this resource's key. Otherwise a DownloadTask is handed to
 * MyApplication.execute.
 */
package com.mirodor.classmate.zuoyeben.ui.adapter;

import android.view.View;
import android.widget.Toast;

import com.mirodor.classmate.zuoyeben.R;
import com.mirodor.classmate.zuoyeben.UserSession;
import com.mirodor.classmate.zuoyeben.common.Item;
import com.mirodor.classmate.zuoyeben.common.MyApplication;
import com.mirodor.classmate.zuoyeben.model.ResourceInfo;

final class DownloadClickListener implements View.OnClickListener {
    final ResourceListAdapter adapter;
    ResourceInfo resource;
    String tag;
    Item progressKey;

    public DownloadClickListener(ResourceListAdapter adapter, ResourceInfo resource) {
        this.adapter = adapter;
        this.resource = resource;
        // The tag joins user id and resource id, so user 7 and resource 42 give "7/42". It matches
        // the key that downloadFile and getView build for the same resource.
        this.tag = resource.getUserId() + "/" + resource.getResourceId();
        this.progressKey = new Item(tag);
    }

    @Override
    public final void onClick(View view) {
        if (UserSession.getInstance().isOffline()) {
            adapter.showToast(adapter.context.getString(R.string.offline_download));
        } else {
            try {
                if (adapter.loadingCount >= 5) {
                    Toast.makeText(adapter.context, adapter.context.getString(R.string.load_size_too_big), Toast.LENGTH_LONG).show();
                    return;
                }
                // This is only a quick check; DownloadTask checks again under the list's lock.
                if (MyApplication.getDownloadItems().contains(progressKey)) {
                    Toast.makeText(adapter.context, adapter.context.getString(R.string.file_is_loading), Toast.LENGTH_LONG).show();
                    return;
                }

                MyApplication.execute(new DownloadTask(DownloadClickListener.this));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
