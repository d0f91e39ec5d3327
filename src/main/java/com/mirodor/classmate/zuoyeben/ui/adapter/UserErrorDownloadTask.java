/*
 * Downloads one wrong-question record on a worker thread. Under the shared MyApplication list's
 * lock it raises the adapter's loadingCount and claims the row's tag. It then posts a start
 * message and calls the adapter's download. Next it posts a success message, or a failure message
 * with a readable label. Finally it releases the tag and the count under the same lock.
 */
package com.mirodor.classmate.zuoyeben.ui.adapter;

import android.os.Bundle;
import android.os.Message;

import com.mirodor.classmate.zuoyeben.R;
import com.mirodor.classmate.zuoyeben.common.Item;
import com.mirodor.classmate.zuoyeben.common.MyApplication;

import java.util.List;

final class UserErrorDownloadTask implements Runnable {

    final UserErrorDownloadListener listener;

    UserErrorDownloadTask(UserErrorDownloadListener listener) {
        this.listener = listener;
    }

    public final void run() {
        List<Item> lists = MyApplication.getItems();
        synchronized (lists) {
            listener.adapter.loadingCount++;
            // A second task for the same tag finds it listed, undoes its increment and exits, so
            // one download per tag runs.
            if (lists.contains(listener.loadingKey)) {
                listener.adapter.loadingCount--;
                return;
            }
            lists.add(listener.loadingKey);
        }

        Message m = new Message();
        m.what = 5;
        m.arg1 = 3;
        Bundle b = new Bundle();
        b.putString("tag", listener.tag);
        m.setData(b);
        listener.adapter.handler.sendMessage(m);

        boolean result = false;

        try {
            // Any exception counts as failure, so the release below still runs.
            result = UserErrorAdapter.downloadUserError(listener.adapter, listener.item);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (result) {
            Message message = new Message();
            message.what = 5;
            message.arg1 = 1;
            Bundle bundle = new Bundle();
            bundle.putString("tag", listener.tag);
            message.setData(bundle);
            listener.adapter.handler.sendMessage(message);

        } else {
            // Label is the assignment name, two spaces, the question number and "题", followed by
            // the load_failed string.
            String failedInfo = listener.item.getAssignmentName() + "  " + listener.item.getQuestionNum() + "题";
            failedInfo = failedInfo + listener.adapter.context.getString(R.string.load_failed);
            Message message = new Message();
            message.what = 5;
            message.arg1 = 2;
            Bundle bundle = new Bundle();
            bundle.putString("tag", listener.tag);
            bundle.putString("info", failedInfo);
            message.setData(bundle);
            listener.adapter.handler.sendMessage(message);
        }

        synchronized (lists) {
            if (lists.contains(listener.loadingKey)) {
                lists.remove(listener.loadingKey);
            }
            listener.adapter.loadingCount--;
        }
    }
}
