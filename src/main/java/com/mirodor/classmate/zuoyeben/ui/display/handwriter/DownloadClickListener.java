/*
 * Starts downloads for the pages selected in ShowHandwriteActivity. Selected pages that the
 * repository already lists as loaded for this resource are dropped. Each remaining page not
 * already in the application's shared queue is marked as downloading in the grid, added to the
 * queue and handed to an UploadTask on the application executor, together with the activity's
 * handler. The selection is then cleared and the toolbar hidden.
 */
package com.mirodor.classmate.zuoyeben.ui.display.handwriter;

import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.mirodor.classmate.zuoyeben.common.AppUtils;
import com.mirodor.classmate.zuoyeben.common.MyApplication;
import com.mirodor.classmate.zuoyeben.model.FileInfo;
import com.mirodor.classmate.zuoyeben.service.UploadTask;

import java.util.Iterator;
import java.util.List;

final class DownloadClickListener implements View.OnClickListener {
    final ShowHandwriteActivity activity;

    DownloadClickListener(ShowHandwriteActivity sha) {
        activity = sha;
    }

    @Override
    public final void onClick(View v) {
        // A click that AppUtils.isRepeatedClick1s reports as repeated returns at once, so the same
        // pages are not queued twice.
        if (AppUtils.isRepeatedClick1s()) {
            return;
        }

        List<FileInfo> selectedList = activity.pageAdapter.getSelectedPages();
        // Pages that listLoadedResourceFiles returns for this resource are removed from the selection.
        // Matching here and against the queue below relies on FileInfo.equals.
        List<FileInfo> downInfos = activity.repository.listLoadedResourceFiles(activity.resource.getUserId(), activity.resource.getResourceId());
        // Iterator.remove drops entries during the loop without a ConcurrentModificationException.
        Iterator<FileInfo> iterator = selectedList.iterator();
        FileInfo file;
        while (iterator.hasNext()) {
            file = iterator.next();
            if (downInfos.contains(file)) {
                iterator.remove();
            }
        }

        // 更新界面的选中的图片校验是否加入下载队列
        List<FileInfo> downloadQueue = MyApplication.getUploadQueue();
        Iterator<FileInfo> it = selectedList.iterator();
        while (it.hasNext()) {
            file = it.next();
            // 将选中的文件下载到客户端，然后更新界面状态
            if (!downloadQueue.contains(file)) {
                // 将选中的文件加入下载队列
                Message msg = new Message();
                // The message what 3 with arg1 3 and arg2 0 makes MessageHandler show
                // "downloading" on the grid cell whose tag equals userId concatenated with
                // fileUrl, so grid cells must carry tags built the same way.
                msg.what = 3;
                msg.arg1 = 3;
                msg.arg2 = 0;
                Bundle bundle = new Bundle();
                bundle.putString("tag", file.getUserId() + file.getFileUrl());
                msg.setData(bundle);
                activity.handler.sendMessage(msg);
                // The add holds the queue's own monitor; the contains check above is made without
                // it.
                synchronized (downloadQueue) {
                    downloadQueue.add(file);
                }
                MyApplication.execute(new UploadTask(file, activity.handler, activity));
            }
        }
        // The pages are queued before the selection is cleared, since clearing first would leave
        // nothing to queue.
        activity.pageAdapter.clearSelectedPages();
        activity.toolbar.setVisibility(View.GONE);
    }
}
