/*
 * Moves the divider in CorrectActivity in two ways: a tap on an expand button moves it one step,
 * and a drag sets the height directly.
 */
package com.mirodor.classmate.zuoyeben.ui.correct;

import android.view.MotionEvent;
import android.view.View;

import com.mirodor.classmate.zuoyeben.R;

public final class ResizeTouchListener implements View.OnTouchListener{
	final CorrectActivity activity;
	private boolean moved;
	private int downY;
	
	public ResizeTouchListener(CorrectActivity activity) {
		this.activity = activity;
		moved = false;
	}

	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		//获取按下时Y轴坐标
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// downY anchors the 3-pixel slop test for the drag that follows.
			downY = (int) event.getRawY();
			moved = false;
		} else if(event.getAction() == MotionEvent.ACTION_UP){
			// Only a gesture that never crossed the slop counts as a tap on the expand buttons.
			if(!moved){
				if(v.getId() == R.id.iv_ac_expand_down){
					CorrectActivity.moveDividerDown(activity);
				} else if (v.getId() == R.id.iv_ac_expand_up){
					CorrectActivity.moveDividerUp(activity);
				}
			}
			moved = false;
		} else if(event.getAction() == MotionEvent.ACTION_MOVE){
			int moveY = (int) event.getRawY();
			// DragLayout可拖动区域：
			// top:headHeight + DragLayout.getHeight() / 2 ~ bottom:maxDragTop
			if(moveY > activity.headHeight + activity.dragLayout.getHeight() / 2
					&& moveY < activity.maxDragTop - activity.dragLayout.getHeight() / 2){
				// 保证轻微移动不导致视图改变，误差：3
				if(moved 
					|| Math.abs(downY - moveY) > 3){
					moved = true;
					CorrectActivity.applyWebViewHeight(activity, moveY - activity.dragLayout.getHeight() / 2 
							- activity.headHeight);
				}	
			}
		}
		// Returning true consumes every event, so this view keeps receiving MOVE and UP.
		return true;
	}

	

}
