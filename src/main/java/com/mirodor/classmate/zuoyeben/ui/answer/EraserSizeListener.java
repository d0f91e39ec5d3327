/*
 * Sets the paint view's brush size from the checked eraser-size button. The six ids map to 8, 14,
 * 28, 56, 84 and 112.
 */
package com.mirodor.classmate.zuoyeben.ui.answer;

import android.widget.RadioGroup;

import com.mirodor.classmate.zuoyeben.R;

final class EraserSizeListener implements RadioGroup.OnCheckedChangeListener {
    final AnswerActivity activity;

    EraserSizeListener(AnswerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.rb_vpe_size1:
                activity.paintView.setBrushSize(8);
                break;
            case R.id.rb_vpe_size2:
                activity.paintView.setBrushSize(14);
                break;
            case R.id.rb_vpe_size3:
                activity.paintView.setBrushSize(28);
                break;
            case R.id.rb_vpe_size4:
                activity.paintView.setBrushSize(56);
                break;
            case R.id.rb_vpe_size5:
                activity.paintView.setBrushSize(84);
                break;
            case R.id.rb_vpe_size6:
                activity.paintView.setBrushSize(112);
                break;
            // A cleared group reports -1 and gets 14 here, the same as the second button, rather
            // than keeping the old size.
            default:
                activity.paintView.setBrushSize(14);
                break;
        }
    }
}
