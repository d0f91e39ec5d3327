package com.mirodor.classmate.zuoyeben.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

/**
 * A round download progress: a grey disc with a sector that grows clockwise from twelve o'clock,
 * drawn with the settings of its CircleProgressConfig. Progress runs from 0 to 100.
 */
public class CircleProgress extends View {
	private final CircleProgressConfig config;

	public CircleProgress(Context context) {
		this(context, null);
	}

	public CircleProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
		config = new CircleProgressConfig(this);
	}

	public int getProgress() {
		return config.progressValue;
	}

	/** Sets the progress (0 to 100) and redraws. */
	public void setProgress(int progress) {
		config.progressValue = Math.max(0, Math.min(100, progress));
		invalidate();
	}

	/** Same as setProgress; the download messages report their percent through it. */
	public void updateProgress(int progress) {
		setProgress(progress);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		int size = Math.min(w - getPaddingLeft() - getPaddingRight(), h - getPaddingTop() - getPaddingBottom());
		float left = getPaddingLeft() + (w - getPaddingLeft() - getPaddingRight() - size) / 2f;
		float top = getPaddingTop() + (h - getPaddingTop() - getPaddingBottom() - size) / 2f;
		config.rect.set(left, top, left + size, top + size);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (!config.enabled) {
			return;
		}
		canvas.drawArc(config.rect, 0, 360, true, config.trackPaint);
		canvas.drawArc(config.rect, config.startAngle, config.progressValue * 360f / 100f, true, config.fillPaint);
	}
}
