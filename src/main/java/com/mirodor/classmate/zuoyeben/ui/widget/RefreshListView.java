package com.mirodor.classmate.zuoyeben.ui.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mirodor.classmate.zuoyeben.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A ListView with a pull-to-refresh header and a clickable footer, driven by scroll callbacks,
 * touch events, two worker threads and a RefreshHandler. onScroll moves the state from NONE to
 * PULL while the header is partly shown, and to RELEASE once its bottom reaches its measured
 * height. In RELEASE, onTouchEvent stretches the header by a third of the drag. On finger up,
 * HeaderScrollThread shrinks the padding through the handler, then either starts a DataLoadThread
 * that stores the ValueProvider's result in lastData, or resets the header. Fields are
 * package-visible because those helpers read and write them directly.
 */
public class RefreshListView extends ListView implements AbsListView.OnScrollListener {

	/**
	 * Written by the scroll and touch code and by RefreshHandler; HeaderScrollThread reads it from
	 * its own thread.
	 */
	int state = NONE;
	LinearLayout headerView = null;
	private LinearLayout footerView = null;
	TextView headerText = null;
	TextView lastUpdateText = null;
	private float startY;
	private float currentY;
	ImageView arrowDown = null;
	ImageView arrowUp = null;
	ProgressBar headerProgress = null;
	TextView footerText = null;
	ProgressBar footerProgress = null;
	SimpleDateFormat dateFormat;
	/**
	 * The last result fetched by DataLoadThread.
	 */
	Object lastData = null;
	/**
	 * When null, the load step is skipped, but message 3 still resets the header.
	 */
	ValueProvider listener = null;
	/**
	 * Created during field initialization, so it is bound to the Looper of the thread that
	 * constructs the view.
	 */
	Handler handler = new RefreshHandler(this);

	public RefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);
		headerView = (LinearLayout) inflater.inflate(R.layout.refresh_list_header, null);
		addHeaderView(headerView);
		headerText = (TextView) findViewById(R.id.refresh_list_header_text);
		lastUpdateText = (TextView) findViewById(R.id.refresh_list_header_last_update);
		arrowDown = (ImageView) findViewById(R.id.refresh_list_header_pull_down);
		arrowUp = (ImageView) findViewById(R.id.refresh_list_header_release_up);
		headerProgress = (ProgressBar) findViewById(R.id.refresh_list_header_progressbar);
		footerView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.refresh_list_footer, null);
		addFooterView(footerView);
		footerProgress = (ProgressBar) findViewById(R.id.refresh_list_footer_progressbar);
		footerText = (TextView) footerView.findViewById(R.id.refresh_list_footer_text);
		footerView.setOnClickListener(new RefreshFooterClickListener(this, context));
		// Starts at the first row after the header, so the header is scrolled off.
		setSelection(1);
		setOnScrollListener(this);
		// Measured here because no layout pass has run yet and onScroll needs the height.
		measureView(headerView);
		headerHeight = headerView.getMeasuredHeight();
		dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		lastUpdateText.setText(context.getString(R.string.app_list_header_refresh_last_update, dateFormat.format(new Date())));
	}
	
	public void setAdapter(ListAdapter adapter)
	{
		super.setAdapter(adapter);
		// Re-selects position 1 after each adapter change to keep the header hidden.
		setSelection(1);
	}
	
	/**
	 * The last value from onScrollStateChanged; onScroll uses it to react only to finger drags and
	 * flings.
	 */
	private int scrollState;
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// A header bottom between 0 and headerHeight means the header is partly showing, so NONE
		// becomes PULL.
		if (scrollState == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL && firstVisibleItem == 0
				&& headerView.getBottom() >= 0 && headerView.getBottom() < headerHeight) {
			if (state == NONE) {
				state = PULL;
			}
		} else if (scrollState == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL && firstVisibleItem == 0
				&& headerView.getBottom() >= headerHeight) {
			if (state == PULL || state == NONE) {
				state = RELEASE;
				// Resetting startY here makes the stretch padding start from 0. For example, if
				// currentY is 300 on entering RELEASE and the finger moves to 390, the padding
				// becomes 30.
				startY = currentY;
				headerText.setText("松手刷新");
				arrowDown.setVisibility(View.GONE);
				arrowUp.setVisibility(View.VISIBLE);
			}
		} else if (scrollState == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL && firstVisibleItem != 0) {
			// Scrolling away from the top cancels PULL; RELEASE is kept.
			if (state == PULL) {
				state = NONE;
			}
		} else if (scrollState == OnScrollListener.SCROLL_STATE_FLING && firstVisibleItem == 0) {
			if (state == NONE) {
				// A fling that reaches the top while idle snaps back past the header.
				setSelection(1);
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		this.scrollState = scrollState;
	}
	
	private int headerHeight;
	/**
	 * A parent spec of 0 is UNSPECIFIED with size 0, so the width is unbounded. The height is
	 * exact for a positive layout height and otherwise unbounded, giving the header's natural
	 * height.
	 */
	private void measureView(View child) {
		ViewGroup.LayoutParams p = child.getLayoutParams();
		if (p == null) {
			p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
		int lpHeight = p.height;
		int childHeightSpec;
		if (lpHeight > 0) {
			childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight, MeasureSpec.EXACTLY);
		}
		else {
			childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		}
		child.measure(childWidthSpec, childHeightSpec);
	}
	
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startY = event.getY();
			break;
		case MotionEvent.ACTION_UP:
			// Only PULL or RELEASE starts the shrink thread. Lifting in NONE or REFRESHING does
			// nothing here.
			if (state == RELEASE || state == PULL) {
				new HeaderScrollThread(this).start();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			currentY = event.getY();
			if (state == RELEASE) {
				// The padding grows by a third of the drag since RELEASE began; it turns negative
				// if the finger moves back above that point.
				headerView.setPadding(
						headerView.getPaddingLeft(), 
						(int) ((currentY - startY) / 3.0F), 
						headerView.getPaddingRight(), 
						headerView.getPaddingBottom());
			}
			break;
		}
		return super.onTouchEvent(event);
	}
	
	// Header states
	static final int NONE = 0;
	static final int PULL = 1;
	static final int RELEASE = 2;
	/**
	 * Only RefreshHandler sets REFRESHING. While it holds, neither onScroll nor onTouchEvent
	 * changes the state.
	 */
	static final int REFRESHING = 3;
}
