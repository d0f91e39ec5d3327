/*
 * A ListView with a pull-to-refresh header and a clickable footer. The header is measured once and
 * hidden by a negative top padding equal to its height. onTouchEvent shows it by a third of the
 * finger's drag and steps the state through NONE, PULL, RELEASE and REFRESHING. updateHeaderView
 * applies each state's look, and onScroll only records the first visible position that gates the
 * drag. Pull handling runs only while the package-visible pullEnabled flag is true, and the
 * constructor leaves it false.
 */
package com.mirodor.classmate.zuoyeben.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mirodor.classmate.zuoyeben.R;

public class MyListViewNew extends ListView implements AbsListView.OnScrollListener {
	private LayoutInflater inflater;
	private LinearLayout headView;
	
	private LinearLayout footerView = null;
	OnLoadMoreListener loadMoreListener;
	TextView footerText = null;
	ProgressBar footerProgress = null;

	private TextView headTips;
	private ImageView arrowImage;

	private ProgressBar headProgress;

	/**
	 * Measured header height in pixels; it is both the hiding offset and the threshold for
	 * RELEASE, which needs a drag of three times this value.
	 */
	private int headHeight;

	private int firstVisibleItem;

	/**
	 * True while a drag that began with the list at its top is being tracked; startY is meaningful
	 * only then.
	 */
	private boolean pulling;

	/**
	 * One of the header state constants declared at the end of this class.
	 */
	int state;

	/**
	 * Set on entering RELEASE, so that falling back to PULL plays the flip-down animation exactly
	 * once; cleared on finger up.
	 */
	private boolean pendingRelease;

	private RotateAnimation flipUpAnimation;

	private RotateAnimation flipDownAnimation;

	boolean pullEnabled;

	private int startY;

	public MyListViewNew(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflater = LayoutInflater.from(context);
		headView = (LinearLayout) inflater.inflate(R.layout.head, null);
		arrowImage = (ImageView) headView
				.findViewById(R.id.head_arrowImageView);
		arrowImage.setMinimumWidth(70);
		arrowImage.setMinimumHeight(50);
		headProgress = (ProgressBar) headView
				.findViewById(R.id.head_progressBar);
		headTips = (TextView) headView.findViewById(R.id.head_tipsTextView);
		
		footerView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.refresh_list_footer, null);
		addFooterView(footerView);
		footerProgress = (ProgressBar) findViewById(R.id.refresh_list_footer_progressbar);
		footerText = (TextView) footerView.findViewById(R.id.refresh_list_footer_text);
		footerView.setOnClickListener(new ListFooterClickListener(this, context));
		// The header is measured before any layout pass so its height is known now. With height H,
		// a top padding of -H pushes it fully above the list.
		measureView(headView);
		headHeight = headView.getMeasuredHeight();
		headView.setPadding(0, -1 * headHeight, 0, 0);
		headView.invalidate();
		// Added as a non-selectable header at position 0.
		addHeaderView(headView, null, false);
		setOnScrollListener(this);

		// Turns the arrow from 0 to -180 degrees around its center in 250 ms. fillAfter keeps the
		// final angle until clearAnimation is called.
		flipUpAnimation = new RotateAnimation(0, -180,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		flipUpAnimation.setInterpolator(new LinearInterpolator());
		flipUpAnimation.setDuration(250);
		flipUpAnimation.setFillAfter(true);

		// The reverse turn, back to 0 degrees in 200 ms, played when a drag drops from RELEASE to
		// PULL.
		flipDownAnimation = new RotateAnimation(-180, 0,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		flipDownAnimation.setInterpolator(new LinearInterpolator());
		flipDownAnimation.setDuration(200);
		flipDownAnimation.setFillAfter(true);

		state = NONE;
		pullEnabled = false;
	}

	public void onScroll(AbsListView view, int firstVisi, int visibleItemCount, int totalItemCount) {
		firstVisibleItem = firstVisi;
	}

	/**
	 * The event is always passed to ListView afterwards, so normal scrolling continues alongside
	 * header handling.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		if (pullEnabled) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// A press arms the drag only when the first row is showing.
				if (firstVisibleItem == 0 && !pulling) {
					pulling = true;
					startY = (int) event.getY();
				}
				break;
			case MotionEvent.ACTION_UP:
				// On lift, a short pull (PULL) collapses back to NONE, while RELEASE becomes
				// REFRESHING and pins the header fully open. REFRESHING and LOADING are left
				// untouched.
				if (state != REFRESHING && state != LOADING) {
					if (state == PULL) {
						state = NONE;
						updateHeaderView();
					}
					if (state == RELEASE) {
						state = REFRESHING;
						updateHeaderView();
					}
				}
				pulling = false;
				pendingRelease = false;
				break;

			case MotionEvent.ACTION_MOVE:
				int temp = (int) event.getY();
				// The drag can also be armed mid-gesture once the list reaches its top; the
				// distance is then counted from that point.
				if (!pulling && firstVisibleItem == 0) {
					pulling = true;
					startY = temp;
				}

				if (state != REFRESHING && pulling && state != LOADING) {
					if (state == RELEASE) {
						setSelection(0);
						// With headHeight 60, a 150 px drag gives 150/3 = 50, which is below 60,
						// so the state drops back to PULL. A drag of 0 or less returns it to NONE.
						if ((temp - startY) / 3 < headHeight
								&& temp - startY > 0) {
							state = PULL;
							updateHeaderView();
						} else if (temp - startY <= 0) {
							state = NONE;
							updateHeaderView();
						}
					}
					// This check runs after the RELEASE block, so a state changed there is tested
					// again within the same move.
					if (state == PULL) {
						setSelection(0);
						// RELEASE needs drag/3 >= headHeight; with headHeight 60 that means at
						// least 180 px.
						if ((temp - startY) / 3 >= headHeight) {
							state = RELEASE;
							pendingRelease = true;
							updateHeaderView();
						} else if (temp - startY <= 0) {
							state = NONE;
							updateHeaderView();
						}
					}

					if (state == NONE && temp - startY > 0) {
						state = PULL;
						updateHeaderView();
					}
					if (state == PULL) {
						// Top padding is -headHeight + drag/3. With headHeight 60 and a 90 px drag
						// it is -30, so half the header shows.
						headView.setPadding(0, -1 * headHeight
								+ (temp - startY) / 3, 0, 0);
					}
					if (state == RELEASE) {
						// This uses the same formula as PULL, so beyond the threshold the padding
						// turns positive: a 240 px drag with headHeight 60 gives 20 px of space
						// above the header content.
						headView.setPadding(0, (temp - startY) / 3 - headHeight,
								0, 0);
					}
				}
				break;
			default:
				break;
			}
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Applies the visible form of the current state. NONE hides the header again, RELEASE flips
	 * the arrow up, and PULL flips it back only when coming from RELEASE. REFRESHING opens the
	 * header fully and swaps the arrow for the progress bar. LOADING has no case and changes
	 * nothing.
	 */
	void updateHeaderView() {
		switch (state) {
		case NONE:
			headView.setPadding(0, -1 * headHeight, 0, 0);
			headProgress.setVisibility(View.GONE);
			arrowImage.clearAnimation();
			arrowImage.setImageResource(R.drawable.goicon);
			headTips.setText(getResources().getString(
					R.string.pull_to_refresh_pull_label));
			break;
		case RELEASE:
			arrowImage.setVisibility(View.VISIBLE);
			headProgress.setVisibility(View.GONE);
			headTips.setVisibility(View.VISIBLE);
			arrowImage.clearAnimation();
			arrowImage.startAnimation(flipUpAnimation);
			headTips.setText(getResources().getString(
					R.string.pull_to_refresh_release_label));
			break;
		case PULL:
			headProgress.setVisibility(View.GONE);
			headTips.setVisibility(View.VISIBLE);
			arrowImage.clearAnimation();
			arrowImage.setVisibility(View.VISIBLE);

			if (pendingRelease) {
				pendingRelease = false;
				arrowImage.clearAnimation();
				arrowImage.startAnimation(flipDownAnimation);
			}
			headTips.setText(getResources().getString(
					R.string.pull_to_refresh_pull_label));
			break;
		case REFRESHING:
			headView.setPadding(0, 0, 0, 0);
			headProgress.setVisibility(View.VISIBLE);
			arrowImage.clearAnimation();
			arrowImage.setVisibility(View.GONE);
			headTips.setText(getResources().getString(
					R.string.pull_to_refresh_refreshing_label));
			break;
		}
	}

	/**
	 * A parent spec of 0 is UNSPECIFIED with size 0, so the width gets no bound. The height is
	 * exact when the layout params give a positive size; otherwise it is unbounded, yielding the
	 * natural wrap height.
	 */
	private void measureView(View child) {
		ViewGroup.LayoutParams p = child.getLayoutParams();
		if (p == null) {
			p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0 + 0, p.width);
		int lpHeight = p.height;
		int childHeightSpec;
		if (lpHeight > 0) {
			childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight,
					MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = MeasureSpec.makeMeasureSpec(0,
					MeasureSpec.UNSPECIFIED);
		}
		child.measure(childWidthSpec, childHeightSpec);
	}

	/**
	 * Required by OnScrollListener; this class does not use the scroll state.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	// Header states
	private static final int RELEASE = 0;
	private static final int PULL = 1;
	/**
	 * These values differ from RefreshListView's constants of the same names, so states from the
	 * two classes must not be mixed.
	 */
	static final int REFRESHING = 2;
	static final int NONE = 3;
	/**
	 * Treated like REFRESHING by onTouchEvent, which then leaves the header alone.
	 */
	private static final int LOADING = 4;
}
