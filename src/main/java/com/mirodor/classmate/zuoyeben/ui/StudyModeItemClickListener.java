/*
 * Study mode dialog handler: when the tapped mode differs from activity.studyMode, it stores the
 * new mode and switches to a default class for it through HomeActivity.switchClass with true. The
 * dialog is closed in every case.
 */
package com.mirodor.classmate.zuoyeben.ui;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.mirodor.classmate.zuoyeben.R;
import com.mirodor.classmate.zuoyeben.model.ClassInfo;
import com.mirodor.classmate.zuoyeben.model.StringPair;

/**
 * 学习模式
 */
final class StudyModeItemClickListener implements AdapterView.OnItemClickListener {
    final HomeActivity activity;

    StudyModeItemClickListener(HomeActivity a) {
        this.activity = a;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        StringPair sp = activity.studyModes.get(position);
        Log.v(HomeActivity.TAG,sp.getFirst()+","+activity.studyMode);
        // Tapping the mode already in use skips straight to closing the dialog.
        if (!sp.getFirst().equals(activity.studyMode)) {
            activity.studyMode = sp.getFirst();
            ClassInfo defaultClass;
            // Modes "0" and "2" both use a placeholder class with id "0", role "0" and the
            // all_class name; a mode value outside "0" to "2" is stored but switches no class.
            if (activity.studyMode.equals("0")) {
                defaultClass = new ClassInfo();
                defaultClass.setClassId("0");
                defaultClass.setClassRole("0");
                defaultClass.setClassName(activity.getResources().getString(R.string.all_class));
                HomeActivity.switchClass(activity, defaultClass, true);
            } else if (activity.studyMode.equals("1")) {
                defaultClass = HomeActivity.findIndependentClass(activity);
                // When findIndependentClass returns null only a toast is shown and no class switch
                // happens, while studyMode already holds "1" from the assignment above.
                if (defaultClass == null) {
                    Toast.makeText(activity, activity.getString(R.string.can_not_use_independent_mode_prompt), Toast.LENGTH_SHORT).show();
                } else {
                    HomeActivity.switchClass(activity, defaultClass, true);
                }
            } else if (activity.studyMode.equals("2")) {
                defaultClass = new ClassInfo();
                defaultClass.setClassId("0");
                defaultClass.setClassRole("0");
                defaultClass.setClassName(activity.getResources().getString(R.string.all_class));
                HomeActivity.switchClass(activity, defaultClass, true);
            }
        }
        activity.studyModeDialog.dismiss();
    }
}
