/*
 * Runs one assignment download off the UI thread for a DownloadClickListener2 and reports progress
 * to the adapter's progressHandler. It first claims the row's key in MyApplication's shared list
 * under that list's lock. It then sends a start message, calls
 * AssignmentDownloadAdapter.downloadAssignment, and sends a success or failure message. Finally it
 * releases the key and the adapter's selectedIndex count under the same lock. Every message has
 * what 5 and carries the row tag so the handler can find the row.
 */
package com.mirodor.classmate.zuoyeben.ui.adapter;

import android.os.Bundle;
import android.os.Message;

import com.mirodor.classmate.zuoyeben.R;
import com.mirodor.classmate.zuoyeben.UserSession;
import com.mirodor.classmate.zuoyeben.common.Item;
import com.mirodor.classmate.zuoyeben.common.MyApplication;

import java.util.List;

final class DownloadRunnable implements Runnable {
    final DownloadClickListener2 clickListener;
    
    DownloadRunnable(DownloadClickListener2 listener) {
        this.clickListener = listener;
    }

    @Override
    public final void run() {
        UserSession session = clickListener.host.userSession;
        List<Item> keys = MyApplication.getItems();

        // 只有鎖上才添加元素
        synchronized (keys) {
            // selectedIndex is raised before the duplicate check and lowered again on the early
            // return, so the count stays up only for a download that actually claimed its key; the
            // decrement in the final block balances it.
            clickListener.host.selectedIndex++;
            if(keys.contains(clickListener.downloadKey)){
                clickListener.host.selectedIndex --;
                return;
            }
            keys.add(clickListener.downloadKey);
        }

        Message message = new Message();
        message.what = 5;
        message.arg1 = 3;//开始下载
        Bundle bundle1 = new Bundle();
        bundle1.putString("tag", clickListener.tag);
        message.setData(bundle1);
        clickListener.host.progressHandler.sendMessage(message);

        // 下载,并根据结果通知UI
        if(AssignmentDownloadAdapter.downloadAssignment(clickListener.host, clickListener.item, clickListener.tag)){
            Message message2 = new Message();
            message2.what = 5;
            message2.arg1 = 1;//下载成功
            Bundle bundle2 = new Bundle();
            bundle2.putString("tag", clickListener.tag);
            message2.setData(bundle2);
            clickListener.host.progressHandler.sendMessage(message2);
        }else {

            // The failure text is the assignment name followed by the load_failed string, and it
            // is sent under "info" beside the tag.
            String info = clickListener.item.getAssignmentName()+clickListener.host.context.getString(R.string.load_failed);
            Message message2 = new Message();
            message2.what = 5;
            message2.arg1 = 2;//下载失败
            Bundle bundle2 = new Bundle();
            bundle2.putString("tag", clickListener.tag);
            bundle2.putString("info", info);
            message2.setData(bundle2);

            clickListener.host.progressHandler.sendMessage(message2);
        }
        synchronized (keys){
            // 同步删除下载标识
            if(keys.contains(clickListener.downloadKey)){
                keys.remove(clickListener.downloadKey);
            }
            clickListener.host.selectedIndex --;
        }
    }
}
