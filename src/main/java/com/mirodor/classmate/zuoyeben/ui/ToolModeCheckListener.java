/*
 * Switches the pen settings panel among pen, eraser and clear modes as the tool radio button
 * changes, showing only the matching option group. Pen and eraser also set the paint view's tool;
 * clear only shows its options and leaves the current tool active.
 */
package com.mirodor.classmate.zuoyeben.ui;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.mirodor.classmate.zuoyeben.R;
import com.mirodor.classmate.zuoyeben.ui.answer.handwrite.ShapeType;

final class ToolModeCheckListener implements RadioGroup.OnCheckedChangeListener {
    final BrowseActivity activity;
    final LinearLayout penOptions;
    final RadioGroup eraserGroup;
    final LinearLayout clearOptions;

    ToolModeCheckListener(BrowseActivity activity, LinearLayout penOptions, RadioGroup eraserGroup, LinearLayout clearOptions) {
        this.activity = activity;
        this.penOptions = penOptions;
        this.eraserGroup = eraserGroup;
        this.clearOptions = clearOptions;
    }

    @Override
    public final void onCheckedChanged(RadioGroup radioGroup, int i) {
        switch (i) {
            // Returns early because the clear options are shown here and the shared hide at the
            // end must not run.
            case R.id.rb_vpp_setClear:
                penOptions.setVisibility(View.GONE);
                eraserGroup.setVisibility(View.GONE);
                clearOptions.setVisibility(View.VISIBLE);
                return;
            case R.id.rb_vpp_setEraser:
                activity.paintView.setTool(ShapeType.ERASER);
                penOptions.setVisibility(View.GONE);
                eraserGroup.setVisibility(View.VISIBLE);
                break;
            case R.id.rb_vpp_setPen:
                BrowseActivity.selectPenMode(activity);
                penOptions.setVisibility(View.VISIBLE);
                eraserGroup.setVisibility(View.GONE);
                break;
            // Unknown ids change nothing, including the -1 reported when the group's check is
            // cleared.
            default:
                return;
        }
        // Reached only from the eraser and pen cases.
        clearOptions.setVisibility(View.GONE);
    }
}
