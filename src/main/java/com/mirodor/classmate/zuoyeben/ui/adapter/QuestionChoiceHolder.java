/*
 * Caches one question row's three status icons, of which one is visible at a time, plus its name
 * and info text.
 */
package com.mirodor.classmate.zuoyeben.ui.adapter;

import android.widget.ImageView;
import android.widget.TextView;

final class QuestionChoiceHolder {
    // 没开始的图标
    ImageView notStartIcon;
    // 正在处理的图标
    ImageView doingIcon;
    // 处理完成
    ImageView finishIcon;
    TextView nameView;
    // 顯示普通答案的詳細,這是問題的狀態
    TextView infoView;
    
    QuestionChoiceHolder() {}
}
