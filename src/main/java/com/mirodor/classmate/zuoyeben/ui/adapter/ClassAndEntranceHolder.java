/*
 * Holds the two row text views, found once per inflated row.
 */
package com.mirodor.classmate.zuoyeben.ui.adapter;

import android.widget.TextView;

final class ClassAndEntranceHolder {
    TextView tvClassAndEntrance;
    TextView tvSchool;
}
