/*
 * Reacts to a calendar date pick by storing that day on HomeActivity, deriving a query time window
 * that ends with that day, then reloading assignments and closing the calendar popup.
 */
package com.mirodor.classmate.zuoyeben.ui;

import android.widget.CalendarView;

import java.util.Calendar;

/**
 * 日期选择监听
 */
final class CalendarDateChangeListener implements CalendarView.OnDateChangeListener {
    final HomeActivity activity;

    CalendarDateChangeListener(HomeActivity a) {
        this.activity = a;
    }

    @Override
    public final void onSelectedDayChange(CalendarView view, int year, int month, int dayOfMonth) {
        // Uses the year, month and day arguments rather than view.getDate(); only a changed date
        // refreshes.
        Calendar selected = Calendar.getInstance();
        // clear() zeroes the time fields, so the stored value is local midnight of the chosen day
        // and the equality check below compares days exactly.
        selected.clear();
        selected.set(year, month, dayOfMonth);
        long currentSelectedDate = selected.getTimeInMillis();
        if (activity.selectedDate != currentSelectedDate) {
            activity.selectedDate = currentSelectedDate;
            activity.endTime = activity.selectedDate + 24 * 60 * 60 * 1000L;
            // The window reaches back 30 days per monthRange step from the end of the day; e.g.
            // monthRange 2 spans 60 days ending one day after the selected midnight.
            activity.startTime = activity.endTime - 30L * activity.monthRange * 24 * 60 * 60 * 1000L;
            activity.calendarPopup.dismiss();
            activity.refreshAssignments();
        }
    }
}
