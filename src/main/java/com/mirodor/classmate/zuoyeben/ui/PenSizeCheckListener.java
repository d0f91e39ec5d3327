/*
 * Sets the paint view's brush width each time a different size radio button in the pen settings is
 * checked.
 */
package com.mirodor.classmate.zuoyeben.ui;

import android.widget.RadioGroup;

import com.mirodor.classmate.zuoyeben.R;

final class PenSizeCheckListener implements RadioGroup.OnCheckedChangeListener {
    /**
     * Despite its name, this holds the browse screen whose paintView receives the brush size.
     */
    final BrowseActivity penSizeChecked;

    PenSizeCheckListener(BrowseActivity BrowseActivity) {

        this.penSizeChecked = BrowseActivity;
    }

    @Override
    public final void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        // Eraser sizes 1 to 6 map to brush sizes 8, 14, 28, 56, 84 and 112. Any other id falls back to
        // 14, the same as size 2.
        switch (checkedId) {
            case R.id.rb_vpe_size1:
                this.penSizeChecked.paintView.setBrushSize(8);
                return;
            case R.id.rb_vpe_size2:
                this.penSizeChecked.paintView.setBrushSize(14);
                return;
            case R.id.rb_vpe_size3:
                this.penSizeChecked.paintView.setBrushSize(28);
                return;
            case R.id.rb_vpe_size4:
                this.penSizeChecked.paintView.setBrushSize(56);
                return;
            case R.id.rb_vpe_size5:
                this.penSizeChecked.paintView.setBrushSize(84);
                return;
            case R.id.rb_vpe_size6:
                this.penSizeChecked.paintView.setBrushSize(112);
                return;
            // The fallback also covers the -1 id that RadioGroup reports when its check is
            // cleared, leaving the brush at 14 rather than unchanged.
            default:
                this.penSizeChecked.paintView.setBrushSize(14);
                return;
        }
    }
}
