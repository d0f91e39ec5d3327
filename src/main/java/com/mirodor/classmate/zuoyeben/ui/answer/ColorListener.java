/*
 * Maps the checked color radio button to a stroke color on the activity's paint view. Five ids
 * give red, blue, green, black and yellow.
 */
package com.mirodor.classmate.zuoyeben.ui.answer;

import android.graphics.Color;
import android.widget.RadioGroup;

import com.mirodor.classmate.zuoyeben.R;

final class ColorListener implements RadioGroup.OnCheckedChangeListener {
    final AnswerActivity activity;

    ColorListener(AnswerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.rb_vpp_colorRed:
                activity.paintView.setStrokeColor(Color.RED);
                break;
            case R.id.rb_vpp_colorBlue:
                activity.paintView.setStrokeColor(Color.BLUE);
                break;
            case R.id.rb_vpp_colorGreen:
                activity.paintView.setStrokeColor(Color.GREEN);
                break;
            case R.id.rb_vpp_colorBlack:
                activity.paintView.setStrokeColor(Color.BLACK);
                break;
            case R.id.rb_vpp_colorYellow:
                activity.paintView.setStrokeColor(Color.YELLOW);
                break;
            // A cleared group reports -1 and lands here, so any unknown id sets black, the same as
            // the black button.
            default:
                activity.paintView.setStrokeColor(Color.BLACK);
                break;
        }
    }
}
