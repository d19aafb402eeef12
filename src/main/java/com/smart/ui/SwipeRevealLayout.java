package com.smart.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * A row with two children: the first, below, holds the action buttons and sits at the end of the
 * row; the second, on top, is the row itself. Dragging the row sideways or open() moves it aside by
 * the width of the buttons' layer, so the buttons show; close() moves it back.
 */
public class SwipeRevealLayout extends FrameLayout {

	public interface SwipeListener {
		void onClosed(SwipeRevealLayout view);
		void onOpened(SwipeRevealLayout view);
		/** slideOffset runs from 0 (closed) to 1 (open). */
		void onSlide(SwipeRevealLayout view, float slideOffset);
	}

	private static final int ANIMATION_DURATION = 200;

	private final int mTouchSlop;
	private SwipeListener mSwipeListener = null;
	private boolean mOpened = false;
	private boolean mDragging = false;
	private float mDownX;
	private float mDownY;
	private float mDownTranslation;

	public SwipeRevealLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setSwipeListener(SwipeListener listener) {
		mSwipeListener = listener;
	}

	public boolean isOpened() {
		return mOpened;
	}

	public void open(boolean animation) {
		moveMainLayer(-getRevealWidth(), animation);
		setOpened(true);
	}

	public void close(boolean animation) {
		moveMainLayer(0, animation);
		setOpened(false);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mDownX = event.getX();
				mDownY = event.getY();
				mDragging = false;
				break;
			case MotionEvent.ACTION_MOVE:
				float dx = event.getX() - mDownX;
				if (!mDragging && Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(event.getY() - mDownY))
					startDrag();
				break;
		}
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		View main = getMainLayer();
		if (main == null)
			return false;
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mDownX = event.getX();
				mDownY = event.getY();
				return true;
			case MotionEvent.ACTION_MOVE:
				if (!mDragging && Math.abs(event.getX() - mDownX) > mTouchSlop)
					startDrag();
				if (mDragging) {
					int reveal = getRevealWidth();
					float x = Math.max(-reveal, Math.min(0, mDownTranslation + event.getX() - mDownX));
					main.setTranslationX(x);
					if (mSwipeListener != null && reveal > 0)
						mSwipeListener.onSlide(this, -x / reveal);
				}
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (mDragging) {
					mDragging = false;
					// Past half of the buttons' width the row opens, otherwise it closes.
					if (-main.getTranslationX() > getRevealWidth() / 2f)
						open(true);
					else
						close(true);
				}
				return true;
		}
		return false;
	}

	private void startDrag() {
		mDragging = true;
		View main = getMainLayer();
		if (main != null) {
			main.animate().cancel();
			mDownTranslation = main.getTranslationX();
		}
		// The list around the row must not scroll while the row is dragged.
		if (getParent() != null)
			getParent().requestDisallowInterceptTouchEvent(true);
	}

	private void setOpened(boolean opened) {
		if (mOpened == opened)
			return;
		mOpened = opened;
		if (mSwipeListener != null) {
			if (opened)
				mSwipeListener.onOpened(this);
			else
				mSwipeListener.onClosed(this);
		}
	}

	private void moveMainLayer(float translationX, boolean animation) {
		View main = getMainLayer();
		if (main == null)
			return;
		main.animate().cancel();
		if (animation)
			main.animate().translationX(translationX).setDuration(ANIMATION_DURATION);
		else
			main.setTranslationX(translationX);
	}

	private View getMainLayer() {
		return getChildCount() > 1 ? getChildAt(getChildCount() - 1) : null;
	}

	private int getRevealWidth() {
		return getChildCount() > 1 ? getChildAt(0).getWidth() : 0;
	}
}
