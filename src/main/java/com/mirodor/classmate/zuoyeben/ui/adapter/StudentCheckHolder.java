/*
 * Holds the checkable name view of one row, found once.
 */
package com.mirodor.classmate.zuoyeben.ui.adapter;

import android.widget.CheckedTextView;

final class StudentCheckHolder {
    CheckedTextView cbName;
}
