/*
 * Switches the drawing popup between pen, eraser and clear modes. Each mode shows exactly one of
 * the pen panel, the option group and the clear panel, and hides the other two. Pen mode asks the
 * activity to show pen options, eraser mode sets the paint view's tool to ERASER, and clear mode
 * changes only visibility. Any other id leaves all three panels as they were.
 */
package com.mirodor.classmate.zuoyeben.ui.answer;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.mirodor.classmate.zuoyeben.R;
import com.mirodor.classmate.zuoyeben.ui.answer.handwrite.ShapeType;

final class ToolModeListener implements RadioGroup.OnCheckedChangeListener {
    final AnswerActivity activity;
    final LinearLayout penPanel;
    final RadioGroup optionGroup;
    final LinearLayout clearPanel;

    ToolModeListener(AnswerActivity activity, LinearLayout penPanel, RadioGroup optionGroup, LinearLayout clearPanel) {
        this.activity = activity;
        this.penPanel = penPanel;
        this.optionGroup = optionGroup;
        this.clearPanel = clearPanel;
    }

    @Override
    public final void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.rb_vpp_setPen:
                activity.showPenOptions();
                penPanel.setVisibility(View.VISIBLE);
                optionGroup.setVisibility(View.GONE);
                clearPanel.setVisibility(View.GONE);
                break;
            case R.id.rb_vpp_setEraser:
                activity.paintView.setTool(ShapeType.ERASER);
                penPanel.setVisibility(View.GONE);
                optionGroup.setVisibility(View.VISIBLE);
                clearPanel.setVisibility(View.GONE);
                break;
            case R.id.rb_vpp_setClear:
                penPanel.setVisibility(View.GONE);
                optionGroup.setVisibility(View.GONE);
                clearPanel.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }
}
