/*
 * Maps the checked button in the paint panel's colour group to a stroke colour on the activity's
 * paint view. Five buttons select black, red, green, blue or yellow.
 */
package com.mirodor.classmate.zuoyeben.ui;

import android.graphics.Color;
import android.widget.RadioGroup;

import com.mirodor.classmate.zuoyeben.R;

final class ColorCheckedListener implements RadioGroup.OnCheckedChangeListener {
    final BrowseActivity activity;

    ColorCheckedListener(BrowseActivity activity) {
        this.activity = activity;
    }

    public final void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.rb_vpp_colorBlack:
                this.activity.paintView.setStrokeColor(Color.BLACK);
                break;
            case R.id.rb_vpp_colorRed:
                this.activity.paintView.setStrokeColor(Color.RED);
                break;
            case R.id.rb_vpp_colorGreen:
                this.activity.paintView.setStrokeColor(Color.GREEN);
                break;
            case R.id.rb_vpp_colorBlue:
                this.activity.paintView.setStrokeColor(Color.BLUE);
                break;
            case R.id.rb_vpp_colorYellow:
                this.activity.paintView.setStrokeColor(Color.YELLOW);
                break;
            // Any other id, including the -1 a RadioGroup reports when its check is cleared, falls
            // back to black, so the pen always has a defined colour.
            default:
                this.activity.paintView.setStrokeColor(Color.BLACK);
        }
    }
}
