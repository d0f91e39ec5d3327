/*
 * Holds one row's five status icons and two text views, looked up once per inflated row.
 */
package com.mirodor.classmate.zuoyeben.ui.adapter;

import android.widget.ImageView;
import android.widget.TextView;

final class StudentChoiceHolder {
    ImageView ivNew;
    ImageView ivWait;
    ImageView ivDoing;
    ImageView ivFinish;
    ImageView ivEmpty;
    TextView tvName;
    TextView tvInfo;
}
