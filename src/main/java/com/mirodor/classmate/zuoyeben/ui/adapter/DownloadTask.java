/*
 * Runs one resource download on a worker thread. It claims the resource's key in the shared
 * download list, sends a start message, calls downloadResource, sends success or failure, and then
 * releases the key. Every message goes to the adapter's handler with what 5 and the "tag" string;
 * arg1 gives the stage: 3 for start, 1 for success, and 2 for failure, which also carries "info".
 */
package com.mirodor.classmate.zuoyeben.ui.adapter;

import android.os.Bundle;
import android.os.Message;

import com.mirodor.classmate.zuoyeben.R;
import com.mirodor.classmate.zuoyeben.UserSession;
import com.mirodor.classmate.zuoyeben.common.Item;
import com.mirodor.classmate.zuoyeben.common.MyApplication;

import java.util.List;

final class DownloadTask implements Runnable {
    final DownloadClickListener listener;

    DownloadTask(DownloadClickListener listener) {
        this.listener = listener;
    }

    @Override
    public final void run() {
        String tokenId = UserSession.getInstance().getTokenId();

        List<Item> downloadItems = MyApplication.getDownloadItems();
        synchronized (downloadItems) {
            // The counter and the key list change under the same lock; a duplicate undoes its
            // increment and returns before any message is sent.
            listener.adapter.loadingCount++;
            if (downloadItems.contains(listener.progressKey)) {
                listener.adapter.loadingCount--;
                return;
            }
            downloadItems.add(listener.progressKey);
        }

        // 发送开始下载消息
        Message message = new Message();
        message.what = 5;
        message.arg1 = 3;
        Bundle bundle = new Bundle();
        bundle.putString("tag", listener.tag);
        message.setData(bundle);
        listener.adapter.handler.sendMessage(message);

        // downloadResource blocks for the whole request and file transfer, and emits the arg1 0
        // progress messages itself.
        if (listener.adapter.downloadResource(tokenId, listener.resource)) {
            Message successMsg = new Message();
            successMsg.what = 5;
            successMsg.arg1 = 1;
            Bundle successBundle = new Bundle();
            successBundle.putString("tag", listener.tag);
            successMsg.setData(successBundle);
            listener.adapter.handler.sendMessage(successMsg);
        } else {
            String errorMessage = listener.resource.getResourceName() + listener.adapter.context.getString(R.string.load_failed);
            Message failMsg = new Message();
            failMsg.what = 5;
            failMsg.arg1 = 2;
            Bundle failBundle = new Bundle();
            failBundle.putString("tag", listener.tag);
            failBundle.putString("info", errorMessage);
            failMsg.setData(failBundle);
            listener.adapter.handler.sendMessage(failMsg);
        }

        // Releasing the key and the count under the lock lets a later tap start the same resource
        // again and frees a slot under the limit of five.
        synchronized (downloadItems) {
            if (downloadItems.contains(listener.progressKey)) {
                downloadItems.remove(listener.progressKey);
            }
            listener.adapter.loadingCount--;
        }
    }
}
