/*
 * A vertical layout stacks a hidden header progress bar, the list from createRefreshableView, and
 * a hidden footer progress bar. onInterceptTouchEvent takes over a gesture once it moves past the
 * touch slop at the list's top or end. onTouchEvent then moves the list with the finger and, if
 * released past the threshold, calls startRefresh. A scroll listener can also call startRefresh
 * when scrolling stops at the end. mRefreshing blocks new drags and refreshes until
 * onRefreshComplete clears it.
 */
package com.smart.ui.custom.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ProgressBar;

/**
 * A vertical layout around a list. Pulled down past its top edge, it asks its listener for newer
 * rows; with an OnRefreshListener2 it also asks for older rows when pulled up past its end or
 * scrolled to its end. A progress bar shows at that edge until onRefreshComplete.
 */
public abstract class PullToRefreshBase<T extends AbsListView> extends LinearLayout {

	public interface OnRefreshListener<V extends AbsListView> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	public interface OnRefreshListener2<V extends AbsListView> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);
		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	/**
	 * How far the finger must move from where it went down, at release, to start a refresh; it is
	 * scaled to pixels in the constructor.
	 */
	private static final int PULL_THRESHOLD_DP = 64;

	private final T mRefreshableView;
	private final ProgressBar mHeaderProgress;
	private final ProgressBar mFooterProgress;
	private final int mTouchSlop;
	private final int mPullThreshold;

	private OnRefreshListener<T> mOnRefreshListener = null;
	private OnRefreshListener2<T> mOnRefreshListener2 = null;
	/**
	 * Set only by startRefresh and cleared only by onRefreshComplete; while true no drag starts
	 * and the scroll listener does not refresh.
	 */
	private boolean mRefreshing = false;
	private boolean mBeingDragged = false;
	/**
	 * Chosen when the drag starts and kept until release; it picks the sign of the pull distance
	 * and of the list's shift.
	 */
	private boolean mPullingDown = false;
	/**
	 * Y of ACTION_DOWN, the baseline for both the slop test and the pull distance.
	 */
	private float mDownY;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	/**
	 * The list gets the layout's attributes too (e.g. numColumns, divider), but not its id,
	 * visibility, background or padding, which stay with this layout.
	 */
	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// For example, at density 2.0 this is 64 * 2 = 128 px; at 1.5 it is 96 px.
		mPullThreshold = Math.round(PULL_THRESHOLD_DP * getResources().getDisplayMetrics().density);

		// Called from this constructor, so a subclass's own fields are not yet set when it runs;
		// the list receives the same attrs.
		mRefreshableView = createRefreshableView(context, attrs);
		mRefreshableView.setId(android.R.id.list);
		mRefreshableView.setVisibility(VISIBLE);
		mRefreshableView.setBackground(null);
		mRefreshableView.setPadding(0, 0, 0, 0);
		mRefreshableView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// An empty list counts as "last item visible", so the count check keeps an empty
				// list from refreshing each time scrolling stops.
				if (scrollState == SCROLL_STATE_IDLE && mOnRefreshListener2 != null && !mRefreshing
						&& view.getCount() > 0 && isLastItemVisible())
					startRefresh(false);
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});

		// Both start hidden; startRefresh shows the one at the edge being refreshed.
		mHeaderProgress = new ProgressBar(context);
		mFooterProgress = new ProgressBar(context);
		mHeaderProgress.setVisibility(GONE);
		mFooterProgress.setVisibility(GONE);

		addView(mHeaderProgress, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		// A height of 0 with weight 1 gives the list all the height the two progress bars leave.
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		addView(mFooterProgress, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	public T getRefreshableView() {
		return mRefreshableView;
	}

	public void setAdapter(ListAdapter adapter) {
		mRefreshableView.setAdapter(adapter);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		mRefreshableView.setOnItemClickListener(listener);
	}

	/**
	 * Pulling down at the top calls onRefresh; the end of the list asks nothing.
	 */
	public void setOnRefreshListener(OnRefreshListener<T> listener) {
		mOnRefreshListener = listener;
		// Each setter clears the other listener, so at most one is set at a time.
		mOnRefreshListener2 = null;
	}

	/**
	 * Pulling down at the top calls onPullDownToRefresh; pulling up at the end, or scrolling to
	 * the end, calls onPullUpToRefresh.
	 */
	public void setOnRefreshListener(OnRefreshListener2<T> listener) {
		mOnRefreshListener2 = listener;
		mOnRefreshListener = null;
	}

	public boolean isRefreshing() {
		return mRefreshing;
	}

	/**
	 * Hides both bars, so the caller need not know which edge refreshed; until this is called, no
	 * further drag or refresh can start.
	 */
	public void onRefreshComplete() {
		mRefreshing = false;
		mHeaderProgress.setVisibility(GONE);
		mFooterProgress.setVisibility(GONE);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				// A new gesture resets the drag flag, so a later gesture can start its own drag.
				mDownY = event.getY();
				mBeingDragged = false;
				break;
			case MotionEvent.ACTION_MOVE:
				if (!mRefreshing && !mBeingDragged) {
					float dy = event.getY() - mDownY;
					// Example: with a slop of 16 px, a finger 20 px below its down point starts a
					// pull-down, but only with the list at its top. Pull-up needs an
					// OnRefreshListener2 and the end in view.
					if (dy > mTouchSlop && (mOnRefreshListener != null || mOnRefreshListener2 != null) && isFirstItemVisible()) {
						mBeingDragged = true;
						mPullingDown = true;
					} else if (dy < -mTouchSlop && mOnRefreshListener2 != null && isLastItemVisible()) {
						mBeingDragged = true;
						mPullingDown = false;
					}
				}
				break;
		}
		// Returning true takes the gesture from the list, so the rest of it comes to onTouchEvent.
		return mBeingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!mBeingDragged)
			return false;
		// Distance pulled away from the edge; the list follows the finger at half of it.
		float pulled = mPullingDown ? event.getY() - mDownY : mDownY - event.getY();
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_MOVE:
				// Example: pulled 200 px moves the list 100 px; a finger back past its start gives
				// a negative pull, clamped to 0.
				float shift = Math.max(pulled, 0) / 2;
				mRefreshableView.setTranslationY(mPullingDown ? shift : -shift);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				mBeingDragged = false;
				mRefreshableView.setTranslationY(0);
				// A cancelled gesture only resets the list. Example: with a 128 px threshold,
				// releasing at 150 px refreshes and releasing at 100 px does not.
				if (event.getActionMasked() == MotionEvent.ACTION_UP && pulled >= mPullThreshold)
					startRefresh(mPullingDown);
				break;
		}
		return true;
	}

	/**
	 * startRefresh(false) is reached only with an OnRefreshListener2, so a plain OnRefreshListener
	 * is only called from the top.
	 */
	private void startRefresh(boolean fromStart) {
		mRefreshing = true;
		(fromStart ? mHeaderProgress : mFooterProgress).setVisibility(VISIBLE);
		if (mOnRefreshListener2 != null) {
			if (fromStart)
				mOnRefreshListener2.onPullDownToRefresh(this);
			else
				mOnRefreshListener2.onPullUpToRefresh(this);
		} else if (mOnRefreshListener != null) {
			mOnRefreshListener.onRefresh(this);
		}
	}

	private boolean isFirstItemVisible() {
		// An empty list counts as at its top, so it can still be pulled down.
		if (mRefreshableView.getCount() == 0)
			return true;
		View first = mRefreshableView.getChildAt(0);
		// The first row must be fully shown, with its top not above the list's top padding.
		return mRefreshableView.getFirstVisiblePosition() == 0 && first != null
				&& first.getTop() >= mRefreshableView.getPaddingTop();
	}

	private boolean isLastItemVisible() {
		int count = mRefreshableView.getCount();
		if (count == 0)
			return true;
		// The last laid-out child must end within the list's height minus its bottom padding.
		View last = mRefreshableView.getChildAt(mRefreshableView.getChildCount() - 1);
		return mRefreshableView.getLastVisiblePosition() == count - 1 && last != null
				&& last.getBottom() <= mRefreshableView.getHeight() - mRefreshableView.getPaddingBottom();
	}
}
