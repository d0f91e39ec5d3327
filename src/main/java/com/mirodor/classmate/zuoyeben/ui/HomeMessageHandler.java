/*
 * Applies results posted by background work to HomeActivity's views, chosen by the message's what
 * code, on the thread of the looper this Handler was built with. Toasts, list redraws and button
 * changes all happen here rather than on the posting thread. Cases that end a load stop the list's
 * refresh indicator and clear activity.loaded, which RefreshRunnable sets before it loads. Every
 * read of activity.assignments is synchronized on that list, so any writer must lock the same
 * object.
 */
package com.mirodor.classmate.zuoyeben.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import com.mirodor.classmate.zuoyeben.R;
import com.mirodor.classmate.zuoyeben.common.AppUtils;
import com.mirodor.classmate.zuoyeben.ui.widget.CircleProgress;

/**
 * 消息Handler
 */
final class HomeMessageHandler extends Handler {
    final HomeActivity activity;

    HomeMessageHandler(HomeActivity a) {
        this.activity = a;
    }

    @Override
    public final void handleMessage(Message msg) {
        // Codes with no case here, such as 4, 7, 8 and 12, are dropped with no effect.
        switch (msg.what) {
            // Code 2, load failed: stop the refresh, show the connection error and redraw from
            // whatever assignments are already held.
            case 2: {
                activity.assignmentList.stopRefresh();
                activity.loaded = false;
                Toast.makeText(activity, activity.getString(R.string.connect_error), Toast.LENGTH_SHORT).show();
                // Locking the list keeps another thread from changing it while the adapter reads
                // it.
                synchronized (activity.assignments) {
                    activity.assignmentAdapter.updateAssignments(activity.assignments);
                }
                break;
            }
            // Code 1: show the string stored under "info" in the message data as a short toast.
            case 1: {
                Bundle b = msg.getData();
                String info = b.getString("info");
                Toast.makeText(activity, info, Toast.LENGTH_SHORT).show();
                break;
            }
            // Code 10, load finished: redraw the list first, then stop the refresh indicator and
            // clear the loaded flag.
            case 10: {
                synchronized (activity.assignments) {
                    activity.assignmentAdapter.updateAssignments(activity.assignments);
                }
                activity.assignmentList.stopRefresh();
                activity.loaded = false;
                break;
            }
            // Code 11: rebuild every filter list, then hand each to its adapter; the fill calls
            // come first so the adapters receive the new lists.
            case 11: {
                activity.fillClassList();
                activity.fillSubjectList();
                activity.fillSchemaList();
                activity.fillChapterList();
                activity.fillSectionList();
                activity.classAdapter.setItems(activity.classes);
                activity.subjectAdapter.setSubjects(activity.subjects);
                activity.schemaAdapter.setSchemas(activity.schemas);
                activity.chapterAdapter.setItems(activity.chapters);
                activity.sectionAdapter.setSections(activity.sections);
                break;
            }
            // Code 3 is accepted and does nothing.
            case 3: {
                break;
            }
            // Code 5 reports download progress for one row, found by the "tag" string; when no
            // view carries that tag, for example a row off screen, nothing changes.
            case 5: {
                Bundle b = msg.getData();
                String tag = b.getString("tag");
                View assignmentLayout = activity.assignmentList.findViewWithTag(tag);
                if (assignmentLayout != null) {
                    CircleProgress progressBar = (CircleProgress) assignmentLayout.findViewById(R.id.cp_vila_download);
                    ImageButton downloadButton = (ImageButton) assignmentLayout.findViewById(R.id.ib_vila_download);
                    ImageButton openButton = (ImageButton) assignmentLayout.findViewById(R.id.btn_vila_open);
                    // arg1: 0 downloading, 2 error, 1 finished, 3 restarted
                    if (msg.arg1 == 0) {
                        openButton.setVisibility(View.GONE);
                        downloadButton.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                        // Bundle.getInt returns 0 when "mainProgress" is absent, so a missing
                        // value draws an empty ring.
                        progressBar.updateProgress(b.getInt("mainProgress"));
                    } else if (msg.arg1 == 2) {
                        String info = b.getString("info");
                        openButton.setVisibility(View.GONE);
                        downloadButton.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                        Toast.makeText(activity, info, Toast.LENGTH_SHORT).show();
                    } else if (msg.arg1 == 1) {
                        openButton.setVisibility(View.VISIBLE);
                        downloadButton.setVisibility(View.GONE);
                        progressBar.setVisibility(View.GONE);
                    } else if (msg.arg1 == 3) {
                        openButton.setVisibility(View.GONE);
                        downloadButton.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                        progressBar.updateProgress(0);
                    }


                }
                break;
            }
            // Code 13, sent by StudentInfoFetchRunnable on ApiException: log out and close this
            // screen.
            case 13: {
                AppUtils.logout(activity, HomeActivity.class.getSimpleName());
                activity.finish();
                break;
            }
            // Code 9: show the user name and class, then label the study mode; only mode "2" shows
            // the class button, and any other value leaves the mode text and button visibility
            // unchanged.
            case 9: {
                activity.userNameView.setText(activity.session.getUserName());
                activity.classButton.setText(activity.selectedClass.getClassName());
                if (activity.studyMode.equals("0")) {
                    activity.studyModeButton.setText(activity.getString(R.string.study_mode_all));
                    activity.classButton.setVisibility(View.GONE);
                } else if (activity.studyMode.equals("1")) {
                    activity.studyModeButton.setText(activity.getString(R.string.study_mode_independent));
                    activity.classButton.setVisibility(View.GONE);
                } else if (activity.studyMode.equals("2")) {
                    activity.studyModeButton.setText(activity.getString(R.string.study_mode_school));
                    activity.classButton.setVisibility(View.VISIBLE);
                }
                break;
            }
            // Code 6: show the offline_refresh_info string as a short toast.
            case 6: {
                Toast.makeText(activity, activity.getString(R.string.offline_refresh_info), Toast.LENGTH_SHORT).show();
                break;
            }
        }
    }
}
