/*
 * Callback type with one no-argument refresh hook.
 */
package com.mirodor.classmate.zuoyeben.ui.widget;

public interface OnRefreshListener
{
	public void onRefresh();
}
