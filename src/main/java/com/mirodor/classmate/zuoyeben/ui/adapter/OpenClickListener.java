package com.mirodor.classmate.zuoyeben.ui.adapter;

import android.content.Intent;
import android.util.Log;
import android.view.View;

import com.mirodor.classmate.zuoyeben.common.AppUtils;
import com.mirodor.classmate.zuoyeben.database.DataRepository;
import com.mirodor.classmate.zuoyeben.model.HomeworkDetail;
import com.mirodor.classmate.zuoyeben.ui.correct.ChooseActivity;

/**
 * Opens a downloaded assignment. It re-reads the stored record first, then either checks the
 * user's own status with the server on a worker thread or opens the correction chooser.
 */
final class OpenClickListener implements View.OnClickListener {
    final AssignmentDownloadAdapter host;
    final HomeworkDetail assignment;
    
    OpenClickListener(AssignmentDownloadAdapter host, HomeworkDetail assignment) {
        this.host = host;
        this.assignment = assignment;
    }

    @Override
    public final void onClick(View v) {
        // A click that AppUtils.isRepeatedClick1s reports as repeated is dropped, so the screen is
        // not opened twice.
        if (AppUtils.isRepeatedClick1s()) {
            return;
        }
        Log.v("--open--", assignment.getStatusId()+","+assignment.getAssignmentId()+","+assignment.getUserId()+","+assignment.getClassId()+","+assignment.getSelfStatusId());
        DataRepository dbHelper = new DataRepository(host.context.getApplicationContext());
        HomeworkDetail homeworkDetail = dbHelper.findAssignmentDetail(assignment.getAssignmentId(), assignment.getUserId());
        // If nothing is stored for this assignment and user, there is nothing to open. Below, the
        // status comes from the stored record, and parseInt throws on a null or non-numeric value.
        if (homeworkDetail == null) {
            return;
        }
        // 自己的作业状态值小于4时,在新线程中打开作业
        if (Integer.parseInt(homeworkDetail.getSelfStatusId()) < 4) {
            // Below 4 the server is asked for the stored record's status, off the main thread.
            new Thread(new OpenRunnable(this, homeworkDetail)).start();
        }else {
            // At 4 or above, the chooser takes its ids from the list item, not from the stored
            // record.
            Intent intent = new Intent(host.context, ChooseActivity.class);
            intent.putExtra("assignmentId", assignment.getAssignmentId());
            intent.putExtra("classId", assignment.getClassId());
            host.context.startActivity(intent);
        }
    }
}
