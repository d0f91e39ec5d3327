/*
 * Callback type with no methods; the footer click code only tests it for null.
 */
package com.mirodor.classmate.zuoyeben.ui.widget;

public interface OnLoadMoreListener
{
}
