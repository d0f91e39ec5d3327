/*
 * Handles a pick in the status popup. It shows the picked label, maps the row position to a status
 * code on the activity, posts message 10 to the activity's handler and closes the popup. Row 1
 * maps to "1", row 2 to "3", and every other row, including row 0, to "0".
 */
package com.mirodor.classmate.zuoyeben.ui;

import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import java.util.List;

/**
 * The status pick: sets the status filter that filterAssignments reads ("0" all, "1" new, "3"
 * every other status) and re-filters the list.
 */
final class CorrectHomeStatusClickListener implements AdapterView.OnItemClickListener{
    final CorrectHomeActivity activity;
    final TextView textView;
    final List<String> items;
    CorrectHomeStatusClickListener(CorrectHomeActivity activity, TextView textView, List<String> items){
        this.activity=activity;
        this.textView=textView;
        this.items=items;
    }
    @Override
    public final void onItemClick(AdapterView<?> parent, View view,
            int position, long id) {
        textView.setText(items.get(position));
        switch (position) {
            case 1:
                activity.statusFilter="1";
                break;
            case 2:
                activity.statusFilter="3";
                break;
            default:
                activity.statusFilter="0";
        }
        // Sending a message instead of filtering here runs the re-filter on a later pass of the
        // handler's loop, after this click has returned.
        Message msg=new Message();
        msg.what=10;
        activity.handler.sendMessage(msg);
        activity.statusPopup.dismiss();
    }
}
