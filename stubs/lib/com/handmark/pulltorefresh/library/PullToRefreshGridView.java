/*
 * Stand-in for com.handmark.pulltorefresh.library.PullToRefreshGridView of the Android-PullToRefresh
 * library (Chris Banes). The app calls it under ProGuard-obfuscated member names that no published
 * build has, so only those members are here, doing what the library's members do:
 * a(b) = setOnRefreshListener, c() = getRefreshableView (the GridView), e() = onRefreshComplete.
 * A GridView under a spinner; pulling the grid down from its top starts a refresh, shown by the
 * spinner until e().
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

public class PullToRefreshGridView extends LinearLayout {
    /** How far (in dp) the grid has to be pulled down to start a refresh. */
    private static final float PULL_DP = 48f;

    private final ProgressBar header;
    private final GridView grid;
    private b listener;
    private float downY = -1;
    private boolean refreshing;

    public PullToRefreshGridView(Context context) {
        this(context, null);
    }

    public PullToRefreshGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        header = new ProgressBar(context);
        header.setIndeterminate(true);
        header.setVisibility(GONE);
        addView(header, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        grid = new GridView(context);
        addView(grid, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** setOnRefreshListener */
    public final void a(b listener) {
        this.listener = listener;
    }

    /** getRefreshableView */
    public final GridView c() {
        return grid;
    }

    /** onRefreshComplete */
    public final void e() {
        refreshing = false;
        header.setVisibility(GONE);
    }

    private boolean isAtTop() {
        return grid.getChildCount() == 0
                || (grid.getFirstVisiblePosition() == 0 && grid.getChildAt(0).getTop() >= grid.getPaddingTop());
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = isAtTop() ? ev.getY() : -1;
                break;
            case MotionEvent.ACTION_MOVE:
                if (downY >= 0 && !refreshing
                        && ev.getY() - downY > PULL_DP * getResources().getDisplayMetrics().density) {
                    downY = -1;
                    refreshing = true;
                    header.setVisibility(VISIBLE);
                    if (listener != null) {
                        listener.a();
                    }
                }
                break;
            default:
                downY = -1;
                break;
        }
        boolean handled = super.dispatchTouchEvent(ev);
        return handled || ev.getActionMasked() == MotionEvent.ACTION_DOWN;
    }
}
