/*
 * Sets the paint view's drawing tool from the checked shape button: line, circle, oval, rectangle
 * or square. Any other id, including -1 from a cleared group, sets ShapeType.NONE.
 */
package com.mirodor.classmate.zuoyeben.ui.answer;

import android.widget.RadioGroup;

import com.mirodor.classmate.zuoyeben.R;
import com.mirodor.classmate.zuoyeben.ui.answer.handwrite.ShapeType;

final class ShapeListener implements RadioGroup.OnCheckedChangeListener {
    final AnswerActivity activity;

    ShapeListener(AnswerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.rb_vpp_shapeLine:
                activity.paintView.setTool(ShapeType.LINE);
                break;
            case R.id.rb_vpp_shapeCircle:
                activity.paintView.setTool(ShapeType.CIRCLE);
                break;
            case R.id.rb_vpp_shapeOval:
                activity.paintView.setTool(ShapeType.OVAL);
                break;
            case R.id.rb_vpp_shapeRect:
                activity.paintView.setTool(ShapeType.RECT);
                break;
            case R.id.rb_vpp_shapeSquare:
                activity.paintView.setTool(ShapeType.SQUARE);
                break;
            default:
                // The eraser tool is not chosen here; the tool-mode listener sets it.
                activity.paintView.setTool(ShapeType.NONE);
                break;
        }
    }
}
