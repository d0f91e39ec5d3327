/*
 * Handles the download button of an assignment row. It shows a toast and stops when the owner
 * already counts five running downloads, or when this row's tag is already in the shared
 * MyApplication loading list. Otherwise it runs AssignmentDownloadTask on a new thread.
 */
package com.mirodor.classmate.zuoyeben.ui.adapter;

import android.view.View;
import android.widget.Toast;

import com.mirodor.classmate.zuoyeben.R;
import com.mirodor.classmate.zuoyeben.common.Item;
import com.mirodor.classmate.zuoyeben.common.MyApplication;
import com.mirodor.classmate.zuoyeben.model.Homework;

import java.util.List;

final class AssignmentDownloadListener implements View.OnClickListener {

    final AssignmentAdapter owner;
    Homework assignment;
    Item loadingKey;
    String tag;

    public AssignmentDownloadListener(AssignmentAdapter assignmentAdapter, Homework assignment, String tag) {
        owner = assignmentAdapter;
        this.assignment = assignment;
        // Built from the tag so that, through Item equality, it matches the entry
        // AssignmentDownloadTask adds to the shared list.
        loadingKey = new Item(tag);
        this.tag = tag;
    }

    public final void onClick(View view) {

        try {
            // These checks hold no lock, so two fast clicks can both pass; AssignmentDownloadTask
            // repeats the duplicate check under the list's lock.
            if ( owner.selectedPosition >= 5) {
                Toast.makeText(owner.context, owner.context.getString(R.string.load_size_too_big), Toast.LENGTH_LONG).show();
                return;
            }

            List<Item> lists = MyApplication.getItems();
            if (lists.contains(loadingKey)) {
                Toast.makeText(owner.context, owner.context.getString(R.string.assignment_is_loading), Toast.LENGTH_LONG).show();
                return;
            }

            new Thread(new AssignmentDownloadTask(this)).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
