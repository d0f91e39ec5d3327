/*
 * Turns a calendar day pick into the activity's query window and asks for a reload with message
 * 10. Picking the same day again changes nothing and leaves the popup open.
 */
package com.mirodor.classmate.zuoyeben.ui;

import android.os.Message;
import android.widget.CalendarView;

import java.util.Calendar;

final class CorrectHomeDateChangeListener implements CalendarView.OnDateChangeListener{
    final CorrectHomeActivity activity;
    CorrectHomeDateChangeListener(CorrectHomeActivity activity){
        this.activity=activity;
    }
    @Override
    public final void onSelectedDayChange(CalendarView view, int year,
            int month, int dayOfMonth) {
        Calendar cal=Calendar.getInstance();
        // clear drops the current time of day, so date is local midnight of the picked day.
        cal.clear();
        cal.set(year, month, dayOfMonth);
        long date=cal.getTimeInMillis();
        if (activity.selectedDate != date) {
            activity.selectedDate = date;
            // range ends one day after the selected date and spans monthRange 30-day months
            activity.endTime=activity.selectedDate +86400000L;
            // Example: with monthRange 3 the window starts 90 days before endTime, which is 89
            // days before the selected day.
            activity.startTime=activity.endTime-30L*24L*60L*60L*1000L*activity.monthRange;
            activity.datePopup.dismiss();
            Message msg=new Message();
            msg.what=10;
            activity.handler.sendMessage(msg);
        }
    }
}
