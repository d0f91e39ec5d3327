/*
 * Holds mutable top, bottom, left and right edges as floats, plus a reference to the answer
 * activity.
 */
package com.mirodor.classmate.zuoyeben.ui.answer;

public final class ViewBounds {
	final AnswerActivity activity;

	public ViewBounds(AnswerActivity activity) {
		this.activity = activity;
	}

	public float top;

	public float bottom;

	public float left;

	public float right;
}
