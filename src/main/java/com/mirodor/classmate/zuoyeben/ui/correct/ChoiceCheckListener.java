/*
 * Mirrors a compound button's checked state into CorrectActivity.needCorrectFlag, as the string
 * "1" when checked and "0" when unchecked.
 */
package com.mirodor.classmate.zuoyeben.ui.correct;

import android.widget.CompoundButton;

/** 需要订正 */
final class ChoiceCheckListener implements CompoundButton.OnCheckedChangeListener {
    final CorrectActivity activity;

    ChoiceCheckListener(CorrectActivity ca) {
        activity = ca;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        activity.needCorrectFlag = isChecked ? "1" : "0";
    }

}
