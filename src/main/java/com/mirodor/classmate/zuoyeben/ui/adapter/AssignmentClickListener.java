/*
 * Forwards a click on an assignment row to AssignmentAdapter.openAssignment, passing the Homework
 * that was bound when this listener was built for that row.
 */
package com.mirodor.classmate.zuoyeben.ui.adapter;

import android.view.View;

import com.mirodor.classmate.zuoyeben.model.Homework;

final class AssignmentClickListener implements View.OnClickListener {

    final AssignmentAdapter adapter;
    final Homework assignment;

    AssignmentClickListener(AssignmentAdapter assignmentAdapter, Homework assignment) {
        this.adapter = assignmentAdapter;
        this.assignment = assignment;
    }

    public final void onClick(View v) {
        adapter.openAssignment(assignment);
    }
}
