/*
 * Maps the checked shape button to a drawing tool on the paint view: circle, line, oval, rectangle
 * or square.
 */
package com.mirodor.classmate.zuoyeben.ui;

import android.widget.RadioGroup;

import com.mirodor.classmate.zuoyeben.R;
import com.mirodor.classmate.zuoyeben.ui.answer.handwrite.ShapeType;

final class ShapeCheckedListener implements RadioGroup.OnCheckedChangeListener {
    final BrowseActivity activity;

    ShapeCheckedListener(BrowseActivity activity) {
        this.activity = activity;
    }

    public final void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.rb_vpp_shapeCircle:
                this.activity.paintView.setTool(ShapeType.CIRCLE);
                break;
            case R.id.rb_vpp_shapeLine:
                this.activity.paintView.setTool(ShapeType.LINE);
                break;
            case R.id.rb_vpp_shapeOval:
                this.activity.paintView.setTool(ShapeType.OVAL);
                break;
            case R.id.rb_vpp_shapeRect:
                this.activity.paintView.setTool(ShapeType.RECT);
                break;
            case R.id.rb_vpp_shapeSquare:
                this.activity.paintView.setTool(ShapeType.SQUARE);
                break;
            // Any other id, including the -1 a RadioGroup reports when its check is cleared,
            // selects ShapeType.NONE.
            default:
                this.activity.paintView.setTool(ShapeType.NONE);
                break;
        }
    }
}
