/*
 * Sets the paint view's stroke width from the checked pen-size button. The five ids map to 1, 3,
 * 8, 14 and 19. Any other id, including -1 from a cleared group, gives 3, the same as the second
 * button.
 */
package com.mirodor.classmate.zuoyeben.ui.answer;

import android.widget.RadioGroup;

import com.mirodor.classmate.zuoyeben.R;

final class PenSizeListener implements RadioGroup.OnCheckedChangeListener {
    final AnswerActivity activity;

    PenSizeListener(AnswerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.rb_vpp_size1:
                activity.paintView.setStrokeWidth(1);
                break;
            case R.id.rb_vpp_size2:
                activity.paintView.setStrokeWidth(3);
                break;
            case R.id.rb_vpp_size3:
                activity.paintView.setStrokeWidth(8);
                break;
            case R.id.rb_vpp_size4:
                activity.paintView.setStrokeWidth(14);
                break;
            case R.id.rb_vpp_size5:
                activity.paintView.setStrokeWidth(19);
                break;
            default:
                activity.paintView.setStrokeWidth(3);
                break;
        }
    }
}
