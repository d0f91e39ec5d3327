/*
 * Pans and pinch-zooms an ImageView with the same state machine as ImageMatrixTouchListener. State
 * 0 is idle, 1 is a single-finger drag from the ACTION_DOWN point, and 2 is a two-finger zoom
 * about the midpoint, started only above a 10-pixel spacing. Each move rebuilds the matrix from
 * the copy saved at gesture start, so changes never compound. It then moves the LinearLayout's
 * margins to the image's new left and top bounds.
 */
package com.mirodor.classmate.zuoyeben.ui.answer;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

final class ImageTouchListener implements View.OnTouchListener {
	final AnswerActivity activity;
	final FrameLayout.LayoutParams params;
	final LinearLayout linearLayout;
	final ImageView imageView;

	// 记录模式
	// 0: 未操作，1： 单指操作，2： 双指操作
	private int howDoWeOperate;
	// 保存的原始matrix，防止操作时不断累积放大的问题
	private Matrix operateMatrixOld;
	// 记录开始时候的标记
	private PointF startPointF;
	// 两指初始的距离
	private float fingerDis;
	// 两指中点的坐标
	private PointF midPointF;
	// 新的matrix
	private Matrix operateMatrix ;
	
	ImageTouchListener(AnswerActivity activity, ImageView imageView, FrameLayout.LayoutParams params, LinearLayout linearLayout) {
		this.activity = activity;
		this.imageView = imageView;
		this.params = params;
		this.linearLayout = linearLayout;
		
		this.howDoWeOperate = 0;
		this.operateMatrixOld = new Matrix();
		this.startPointF = new PointF();
		// 初始化两指初始的距离为0
		this.fingerDis = 0;
		this.operateMatrix = new Matrix();
	}

	/**
	 * Always returns true, taking ownership of the whole gesture stream.
	 */
	public final boolean onTouch(View arg0, MotionEvent arg1) {
		float movex, movey, downx, downy;
		float scale, newdist;
		ViewBounds bounds;

		// 动作有按下，弹起， 2：移动事件， 5: 第二个手指按下时触发
		switch (arg1.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			howDoWeOperate = 1;
			operateMatrixOld.set(imageView.getImageMatrix()); // 保存拖动开始时候的矩阵
			startPointF.set(arg1.getX(), arg1.getY());// 记录当前x,y
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			// At a spacing of 10 or less the drag goes on, and midPointF and the saved matrix
			// keep their earlier values.
			fingerDis = activity.getSpacing(arg1);
			// Because howDoWeOperate reaches 2 only past this check, fingerDis is above 10
			// whenever it is used as a divisor.
			if (fingerDis > 10f) { // 两指距离设定大于10
				howDoWeOperate = 2;
				midPointF = activity.getMidPoint(arg1);
				operateMatrixOld.set(imageView.getImageMatrix());
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (howDoWeOperate == 1) {// 一个手指触碰，变为拖动
				// Setting the matrix from the saved copy first means the translation is the total
				// offset since touch-down. For example, down at (100,100) and now at (130,90)
				// gives (30,-10).
				operateMatrix.set(operateMatrixOld);
				downx = startPointF.x;
				downy = startPointF.y;
				movex = arg1.getX();
				movey = arg1.getY();
				operateMatrix.postTranslate(movex - downx, movey - downy);
			} else if (howDoWeOperate == 2) {
				operateMatrix.set(operateMatrixOld);// 设为原来那次的缓存矩阵
				newdist = activity.getSpacing(arg1);
				if (newdist > 10f) {// 两指间距大于10才有波动
					// For example, fingers starting 200 apart and now 100 apart give scale 0.5,
					// shrinking the image about midPointF.
					scale = newdist / fingerDis;
					operateMatrix.postScale(scale, scale, midPointF.x, midPointF.y);// 缩放
				}
			}
			imageView.setImageMatrix(operateMatrix);// 设置图片变化
			bounds = new ViewBounds(activity);
			bounds = activity.getViewBounds(imageView);
			// params is shared with the constructor's caller, and setLayoutParams makes the new
			// margins take effect.
			params.leftMargin = (int) bounds.left;
			params.topMargin = (int) bounds.top;
			linearLayout.setLayoutParams(params);
			break;
		case MotionEvent.ACTION_UP: // 弹起
		case MotionEvent.ACTION_POINTER_UP: // 第二个手指弹起
			// After either finger lifts, moves are ignored until a fresh ACTION_DOWN starts a new
			// drag.
			howDoWeOperate = 0;
			break;
		}

		return true;

	}
}
