/*
 * Maps the checked size button to a stroke width on the paint view. The five buttons give 1, 3, 8,
 * 14 and 19, and any other id, such as -1 after a cleared check, falls back to 3, the same width
 * as the second button.
 */
package com.mirodor.classmate.zuoyeben.ui;

import android.widget.RadioGroup;

import com.mirodor.classmate.zuoyeben.R;

final class SizeCheckedListener implements RadioGroup.OnCheckedChangeListener {
    final BrowseActivity activity;

    SizeCheckedListener(BrowseActivity activity) {
        this.activity = activity;
    }

    public final void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.rb_vpp_size1:
                this.activity.paintView.setStrokeWidth(1);
                break;
            case R.id.rb_vpp_size2:
                this.activity.paintView.setStrokeWidth(3);
                break;
            case R.id.rb_vpp_size3:
                this.activity.paintView.setStrokeWidth(8);
                break;
            case R.id.rb_vpp_size4:
                this.activity.paintView.setStrokeWidth(14);
                break;
            case R.id.rb_vpp_size5:
                this.activity.paintView.setStrokeWidth(19);
                break;
            default:
                this.activity.paintView.setStrokeWidth(3);
        }
    }
}
