package com.mirodor.classmate.zuoyeben.ui.correct;

import android.view.View;
import android.widget.AdapterView;

import com.mirodor.classmate.zuoyeben.model.Item;

/** 选择评语 */
final class PageItemClickListener implements AdapterView.OnItemClickListener {
    final CorrectActivity activity;

    PageItemClickListener(CorrectActivity ca) {
        activity = ca;
    }

    @Override
    public final void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
        final Item item = activity.languageOptions.get(position);
        // The item with code "0" ("None") clears the remark that is sent with the score, so the
        // remark saved before is kept; refreshScoreInfo then shows the remark field blank.
        if (item.getCode().equals("0")) {
            activity.remark = "";
        } else {
            activity.remark = item.getText();
        }
        activity.remarkText.setText(item.getText());
        activity.refreshScoreInfo();
        activity.languagePopup.dismiss();
    }

}
