/*
 * Holds a remark choice row's name view for reuse across recycled rows.
 */
package com.mirodor.classmate.zuoyeben.ui.adapter;

import android.widget.TextView;

final class RemarkChoiceHolder {
    TextView nameView;
}
