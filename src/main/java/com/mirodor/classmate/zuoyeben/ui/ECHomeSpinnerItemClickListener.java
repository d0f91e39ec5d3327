/*
 * Applies a subject pick from the subject popup. The tagged TextbookInfo becomes selectedSubject,
 * and its row text is copied to the title view given at construction. Message 4 with arg1 1 makes
 * the handler collapse any open chapter, rebuild the chapters and filter errors by subject, and
 * then the popup closes.
 */
package com.mirodor.classmate.zuoyeben.ui;

import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.mirodor.classmate.zuoyeben.model.TextbookInfo;

final class ECHomeSpinnerItemClickListener implements AdapterView.OnItemClickListener{
    final ECHomeActivity activity;
    final TextView titleView;
    ECHomeSpinnerItemClickListener(ECHomeActivity activity,TextView textView){
        this.activity=activity;
        this.titleView=textView;
    }
    
    @Override
    public final void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
            long arg3) {
        activity.selectedSubject=(TextbookInfo)arg1.getTag();
        titleView.setText(((TextView)arg1).getText());

        Message message=new Message();
        message.what=4;
        message.arg1=1;
        activity.handler.sendMessage(message);
        activity.subjectPopup.dismiss();
    }
}
