/*
 * Holds the class and school text views of one row, found once.
 */
package com.mirodor.classmate.zuoyeben.ui.adapter;

import android.widget.TextView;

final class ClassChoiceHolder {
    TextView tvClass;
    TextView tvSchool;
}
