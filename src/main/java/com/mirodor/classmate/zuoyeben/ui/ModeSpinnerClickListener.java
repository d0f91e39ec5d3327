/*
 * Status filter tap handler: shows the chosen entry in the given TextView, maps its position to a
 * statusType code, reloads assignments, then closes the status popup.
 */
package com.mirodor.classmate.zuoyeben.ui;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import java.util.List;

/**
 * 状态类型选择
 */
final class ModeSpinnerClickListener implements AdapterView.OnItemClickListener {
    final HomeActivity activity;
    final TextView textView;
    final List items;

    ModeSpinnerClickListener(HomeActivity a, TextView tv, List list) {
        this.activity = a;
        this.textView = tv;
        this.items = list;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // items is a raw List, so each entry must be a CharSequence or this cast throws.
        textView.setText((CharSequence) items.get(position));
        // Positions and codes differ: 1 gives "2", 2 gives "3", 3 gives "1", and 0 or any other
        // position gives "0".
        switch (position) {
            case 1:
                activity.statusType = "2";
                break;
            case 2:
                activity.statusType = "3";
                break;
            case 3:
                activity.statusType = "1";
                break;
            default:
                activity.statusType = "0";
        }
        activity.refreshAssignments();
        activity.statusPopup.dismiss();
    }
}
