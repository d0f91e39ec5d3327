/*
 * Downloads one assignment on a worker thread and reports through the owner's Handler. It counts
 * itself in the owner's selectedPosition, claims the tag in the shared MyApplication list under
 * that list's lock, and posts a start message. The status id then decides between questions only,
 * or questions plus answers. On success it posts a success message and deletes leftover archive
 * and ini files; on failure it posts a message naming the assignment. Last, it releases the tag
 * and the count under the same lock.
 */
package com.mirodor.classmate.zuoyeben.ui.adapter;

import android.os.Bundle;
import android.os.Message;

import com.mirodor.classmate.zuoyeben.R;
import com.mirodor.classmate.zuoyeben.common.AppUtils;
import com.mirodor.classmate.zuoyeben.common.Item;
import com.mirodor.classmate.zuoyeben.common.MyApplication;

import java.io.File;
import java.util.List;

final class AssignmentDownloadTask implements Runnable {
    final AssignmentDownloadListener listener;

    AssignmentDownloadTask(AssignmentDownloadListener listener) {
        this.listener = listener;
    }

    public final void run() {
        String token = listener.owner.appSession.getTokenId();
        // The count rises before the duplicate check, so the early return below must lower it
        // again; AssignmentDownloadListener refuses clicks once this count reaches 5.
        listener.owner.selectedPosition++;

        List<Item> lists = MyApplication.getItems();
        // Check-and-add under the lock lets only one task per tag proceed; a second one undoes its
        // count and exits without posting anything.
        synchronized (lists) {
            if (lists.contains(listener.loadingKey)) {
                listener.owner.selectedPosition--;
                return;
            }
            lists.add(listener.loadingKey);
        }

        // what 5 with arg1 3 is posted before any download starts and carries the tag; arg1 1 and
        // arg1 2 below mark success and failure.
        Message m = new Message();
        m.what = 5;
        m.arg1 = 3;
        Bundle b = new Bundle();
        b.putString("tag", listener.tag);
        m.setData(b);
        listener.owner.handler.sendMessage(m);

        boolean result = false;
        boolean isDownloadQuestion = false;
        boolean isDownloadAnswer = false;
        int downAnswerType = 0;
        String answerPath = "";

        // getStatusId must hold an integer string, since parseInt throws otherwise; status 0 or 1
        // downloads questions only, and that result alone decides success.
        int statusId = Integer.parseInt(listener.assignment.getStatusId());
        if (statusId == 1 || statusId == 0) {
            isDownloadQuestion = listener.owner.downloadQuestions(token, listener.assignment, true,2, listener.tag);
            result = isDownloadQuestion;
        } else {
            answerPath = AppUtils.getOriginalAnswerPath(listener.assignment.getUserId(), listener.assignment.getAssignmentId()) + File.separator + listener.assignment.getAssignmentId();
            File answerfile = new File(answerPath);
            // With no original answer directory, questions are fetched first and answers use type
            // 1; when it exists, the question step counts as done and answers use type 2.
            if (!answerfile.exists()) {
                isDownloadQuestion = listener.owner.downloadQuestions(token, listener.assignment, false, 0, listener.tag);
                downAnswerType = 1;
            } else {
                isDownloadQuestion = true;
                downAnswerType = 2;
            }
            isDownloadAnswer = listener.owner.downloadAnswers(token, listener.assignment, downAnswerType, listener.tag);
            // Both steps must succeed, and downloadAnswers runs even when the question step
            // returned false.
            result = isDownloadQuestion && isDownloadAnswer;
        }

        if (result) {
            Message message = new Message();
            message.what = 5;
            message.arg1 = 1;
            Bundle bundle = new Bundle();
            bundle.putString("tag", listener.tag);
            message.setData(bundle);
            listener.owner.handler.sendMessage(message);
            // Only a successful run removes these .zip and .ini files under the original answer
            // path and the answer path.
            AssignmentAdapter.deleteFile((AppUtils.getOriginalAnswerPath(listener.assignment.getUserId(), listener.assignment.getAssignmentId()) + File.separator + listener.assignment.getAssignmentId()) + ".zip");
            AssignmentAdapter.deleteFile((AppUtils.getOriginalAnswerPath(listener.assignment.getUserId(), listener.assignment.getAssignmentId()) + File.separator + listener.assignment.getAssignmentId() + File.separator + listener.assignment.getAssignmentId()) + ".ini");
            AssignmentAdapter.deleteFile((AppUtils.getAnswerPath(listener.assignment.getUserId(), listener.assignment.getAssignmentId()) + File.separator + listener.assignment.getAssignmentId()) + "_a.zip");
            AssignmentAdapter.deleteFile((AppUtils.getAnswerPath(listener.assignment.getUserId(), listener.assignment.getAssignmentId()) + File.separator + listener.assignment.getAssignmentId() + File.separator) + "json.ini");
        } else {
            String failedInfo = listener.assignment.getAssignmentName();
            failedInfo = failedInfo + listener.owner.context.getString(R.string.load_failed);
            Message message = new Message();
            message.what = 5;
            message.arg1 = 2;
            Bundle bundle = new Bundle();
            bundle.putString("tag", listener.tag);
            bundle.putString("info", failedInfo);
            message.setData(bundle);
            listener.owner.handler.sendMessage(message);
        }

        // Runs after both outcomes, so the tag passes the duplicate check again and the count
        // drops.
        synchronized (lists) {
            if (lists.contains(listener.loadingKey)) {
                lists.remove(listener.loadingKey);
            }
            listener.owner.selectedPosition--;
        }
    }
}
