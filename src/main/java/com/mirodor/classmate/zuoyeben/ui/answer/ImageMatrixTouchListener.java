/*
 * Drags and pinch-zooms an ImageView by rebuilding its matrix from a copy saved at gesture start.
 * After each move it copies the image's bounds into the margins of a shared layout params object,
 * applied to a LinearLayout. Mode 1 means one-finger drag, and mode 2 is entered only when the two
 * fingers are more than 10 pixels apart.
 */
package com.mirodor.classmate.zuoyeben.ui.answer;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

final class ImageMatrixTouchListener implements View.OnTouchListener {
	final AnswerActivity activity;
	final FrameLayout.LayoutParams params;
	final LinearLayout linearLayout;
	final ImageView imageView;

	// 记录模式
	// 0: 无触碰，1： 一个手指触碰，2： 两个手指触碰
	private int mmode;
	// 保存的原始matrix，防止操作时不断累积放大的问题
	private Matrix savedMatrix;
	// 记录开始时候的标记
	private PointF startPoint;
	// 两指初始的距离
	private float eachDist;
	// 两指中点的坐标
	private PointF midPoint;
	// 新的matrix
	private Matrix newMatrix ;
	
	ImageMatrixTouchListener(AnswerActivity activity, ImageView imageView, FrameLayout.LayoutParams params, LinearLayout linearLayout) {
		this.activity = activity;
		this.imageView = imageView;
		this.params = params;
		this.linearLayout = linearLayout;
		
		this.mmode = 0;
		this.savedMatrix = new Matrix();
		this.startPoint = new PointF();
		// 初始化两指初始的距离为0
		this.eachDist = 0;
		this.newMatrix = new Matrix();
	}

	/**
	 * Returning true for every event consumes the gesture, so the later MOVE and UP events keep
	 * arriving here.
	 */
	public final boolean onTouch(View arg0, MotionEvent arg1) {
		float fX, fY, stX, stY;
		float scale, newDist;
		ViewBounds bounds;

		// 动作有按下，弹起， 2：移动事件， 5: 第二个手指按下时触发
		switch (arg1.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			mmode = 1;
			savedMatrix.set(imageView.getImageMatrix()); // 保存动作开始时候的矩阵
			startPoint.set(arg1.getX(), arg1.getY());// 记录当前x,y
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			// Mode 2 is set only when this spacing exceeds 10, so the later division by eachDist
			// never divides by zero or a tiny value.
			eachDist = activity.getSpacing(arg1);
			// With a spacing of 10 or less the drag goes on, and midPoint and savedMatrix are
			// left as they were.
			if (eachDist > 10f) { // 两指距离大于10
				mmode = 2;
				midPoint = activity.getMidPoint(arg1);
				savedMatrix.set(imageView.getImageMatrix());
			}
			break;
		case MotionEvent.ACTION_MOVE: // 2: 手指移动

			if (mmode == 1) {// 一个手指触碰，变为拖动
				// The move offset is measured from the ACTION_DOWN point and applied to the saved
				// matrix, not to the previous frame.
				newMatrix.set(savedMatrix);
				stX = startPoint.x;
				stY = startPoint.y;
				fX = arg1.getX();
				fY = arg1.getY();
				newMatrix.postTranslate(fX - stX, fY - stY);
			} else if (mmode == 2) {// 两指触碰
				newMatrix.set(savedMatrix);// 设为原来那次的缓存矩阵
				newDist = activity.getSpacing(arg1);
				if (newDist > 10f) {// 两指间距大于10才有波动
					// A start spacing of 100 and current spacing of 150 give scale 1.5, centred on
					// the midpoint recorded at the second finger's press.
					scale = newDist / eachDist;
					newMatrix.postScale(scale, scale, midPoint.x, midPoint.y);// 缩放
				}
			}
			// In mode 0 this reapplies the last built matrix, so the image stays where it was.
			imageView.setImageMatrix(newMatrix);// 设置图片变化
			bounds = new ViewBounds(activity);
			bounds = activity.getViewBounds(imageView);
			// The layout's margins track the image's left and top bounds, keeping the overlay in
			// line with the image.
			params.leftMargin = (int) bounds.left;
			params.topMargin = (int) bounds.top;
			linearLayout.setLayoutParams(params);
			break;
		case MotionEvent.ACTION_UP: // 弹起
		case MotionEvent.ACTION_POINTER_UP: // 第二个手指弹起
			// A lifted second finger resets the mode to 0, so the remaining finger does not drag
			// until a new ACTION_DOWN.
			mmode = 0;
			break;
		}

		return true;

	}
}
