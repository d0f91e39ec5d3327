/*
 * Handles a tap on a page thumbnail in PageGridAdapter's grid. A page not yet loaded is handled in
 * one of three ways: reported as already downloading, queued for download through an UploadTask
 * when the app is online, or met with an offline-mode toast. The code then falls through and opens
 * ShowPageActivity with the page. Only the early return for a page already downloading skips
 * opening it.
 */
package com.mirodor.classmate.zuoyeben.ui.adapter;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.mirodor.classmate.zuoyeben.R;
import com.mirodor.classmate.zuoyeben.UserSession;
import com.mirodor.classmate.zuoyeben.common.MyApplication;
import com.mirodor.classmate.zuoyeben.model.FileInfo;
import com.mirodor.classmate.zuoyeben.service.UploadTask;
import com.mirodor.classmate.zuoyeben.ui.display.handwriter.ShowPageActivity;

final class PageClickListener implements View.OnClickListener {
    final PageGridAdapter adapter;
    final FileInfo page;
    
    PageClickListener(PageGridAdapter adapter, FileInfo page) {
        this.adapter = adapter;
        this.page = page;
    }

    @Override
    public final void onClick(View v) {
        if (page.getIsLoaded() != 1) {
            if (adapter.downloadingPages.contains(page)) {
                adapter.showToast(adapter.context.getString(R.string.pic_downloading));
                return;
            }else if (!UserSession.getInstance().isOfflineMode()) {
                Message message = new Message();
                // The start message (what 3, arg1 3, arg2 0) is keyed by the same userId + fileUrl
                // string that PageGridAdapter.getItem returns, and it is sent before the task
                // runs.
                message.what = 3;
                message.arg1 = 3;
                message.arg2 = 0;
                Bundle data = new Bundle();
                // 以个人Id和文件的URL作为图片的映射
                data.putString("tag", page.getUserId() + page.getFileUrl());
                message.setData(data);
                adapter.handler.sendMessage(message);
                // The queue is checked again under its lock, so the page is added at most once
                // even if another thread added it after the first check.
                synchronized (adapter.downloadingPages) {
                    if (!adapter.downloadingPages.contains(page)) {
                        adapter.downloadingPages.add(page);
                    }
                }
                UploadTask task = new UploadTask(page, adapter.handler, adapter.context);
                task.enableNotifyOnFinish();
                MyApplication.execute((Runnable) task);
            } else {
                adapter.showToast(adapter.context.getString(R.string.offline_mode));
            }
        }
        // 显示作业
        Intent intent = new Intent();
        intent.setClass(adapter.context, ShowPageActivity.class);
        intent.putExtra("resourceFile", page);
        adapter.context.startActivity(intent);
    }
}
