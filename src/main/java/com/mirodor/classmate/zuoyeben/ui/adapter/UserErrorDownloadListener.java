/*
 * Handles the download button of a wrong-question row. It shows a toast and stops when the adapter
 * already counts five running downloads, or when the row's tag is in the shared loading list.
 * Otherwise it starts UserErrorDownloadTask on a new thread.
 */
package com.mirodor.classmate.zuoyeben.ui.adapter;

import android.view.View;
import android.widget.Toast;

import com.mirodor.classmate.zuoyeben.R;
import com.mirodor.classmate.zuoyeben.common.Item;
import com.mirodor.classmate.zuoyeben.common.MyApplication;
import com.mirodor.classmate.zuoyeben.model.AssignmentRecord;

import java.util.List;

final class UserErrorDownloadListener implements View.OnClickListener {

    final UserErrorAdapter adapter;
    AssignmentRecord item;
    String tag;
    Item loadingKey;

    public UserErrorDownloadListener(UserErrorAdapter adapter, AssignmentRecord item) {
        this.adapter = adapter;
        this.item = item;
        // userId followed by questionId, e.g. "7" and "42" give "742", the same string
        // UserErrorAdapter.getItem returns, so progress lookups and the loading list agree.
        tag = item.getUserId()+item.getQuestionId();
        loadingKey = new Item(tag);
    }

    public final void onClick(View view) {
        try {
            if (adapter.loadingCount >= 5) {
                Toast.makeText(adapter.context, adapter.context.getString(R.string.load_size_too_big), Toast.LENGTH_LONG).show();
                return;
            }

            List<Item> lists = MyApplication.getItems();
            // Quick check without a lock; UserErrorDownloadTask repeats it under the list's lock.
            if (lists.contains(loadingKey)) {
                Toast.makeText(adapter.context, adapter.context.getString(R.string.usererror_is_loading), Toast.LENGTH_LONG).show();
                return;
            }

            new Thread(new UserErrorDownloadTask(this)).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
