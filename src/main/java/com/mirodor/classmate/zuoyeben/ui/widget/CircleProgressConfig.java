/*
 * Holds the drawing settings for one CircleProgress: an enabled flag, progress value, stroke
 * width, color, start angle, three anti-aliased paints and a reusable bounds rectangle. The
 * constructor sets all of them to defaults.
 */
package com.mirodor.classmate.zuoyeben.ui.widget;

import android.graphics.Paint;
import android.graphics.RectF;

final class CircleProgressConfig {
	
	final CircleProgress owner;
	
	public boolean enabled;
	
	public int progressValue;
	
	public int strokeWidth;

	public int progressColor;
	
	public int startAngle;
	
	public Paint fillPaint;
	
	public Paint strokePaint;
	
	public Paint trackPaint;
	
	public RectF rect;

	public CircleProgressConfig(CircleProgress cp) {
		owner = cp;
		rect = new RectF();
		enabled = true;
		progressValue = 0;
		strokeWidth = 0;
		progressColor = 0xFFFFCC00;
		// In Android canvas arc angles, 0 degrees points to three o'clock and angles grow
		// clockwise, so -90 starts at the top.
		startAngle = -90;
		fillPaint = new Paint();
		fillPaint.setAntiAlias(true);
		fillPaint.setStyle(Paint.Style.FILL);
		// The width and color values are copied into each paint here, so later changes to
		// strokeWidth or progressColor do not reach the paints by themselves.
		fillPaint.setStrokeWidth(strokeWidth);
		fillPaint.setColor(progressColor);
		strokePaint = new Paint();
		strokePaint.setAntiAlias(true);
		strokePaint.setStyle(Paint.Style.FILL);
		strokePaint.setStrokeWidth(strokeWidth);
		strokePaint.setColor(progressColor);
		trackPaint = new Paint();
		trackPaint.setAntiAlias(true);
		trackPaint.setStyle(Paint.Style.FILL);
		trackPaint.setStrokeWidth(strokeWidth);
		// The track paint takes its own fixed color rather than progressColor.
		trackPaint.setColor(0xFF888888);
	}
}
