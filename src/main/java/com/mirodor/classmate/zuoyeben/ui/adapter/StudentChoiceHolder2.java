/*
 * Caches the checkable name view of one student row so a recycled row can reuse it.
 */
package com.mirodor.classmate.zuoyeben.ui.adapter;

import android.widget.CheckedTextView;

final class StudentChoiceHolder2 {
    CheckedTextView nameView;
    
    StudentChoiceHolder2() {}
}
