/*
 * Class menu tap handler that takes the ClassInfo at the tapped position from activity.classes and
 * passes it to HomeActivity.switchClass with false.
 */
package com.mirodor.classmate.zuoyeben.ui;

import android.view.View;
import android.widget.AdapterView;

import com.mirodor.classmate.zuoyeben.model.ClassInfo;

/**
 * 点击班级选择menu
 */
final class ClassItemClickListener implements AdapterView.OnItemClickListener {
    final HomeActivity activity;

    ClassItemClickListener(HomeActivity a) {
        this.activity = a;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position indexes classes directly, so the menu's rows must follow the order of that
        // list.
        ClassInfo ci = activity.classes.get(position);
        HomeActivity.switchClass(activity, ci, false);
    }
}
