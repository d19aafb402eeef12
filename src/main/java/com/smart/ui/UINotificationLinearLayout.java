/*
 * A LinearLayout that infers whether the soft keyboard is showing from layout changes, and shows
 * its keyboardPanel child only while it is. The layout listener created in onFinishInflate
 * compares the root view height with the visible window frame, notifies the optional listener,
 * toggles the panel and records the result. The listener is re-added on attach and removed on
 * detach. The same listener object also receives the panel's keyboard actions.
 */
package com.smart.ui;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

import com.smart.church.R;
import com.smart.ui.custom.UIKeyboardPanel;

public class UINotificationLinearLayout extends LinearLayout {

	/**
	 * One object serves both roles: this layout calls its show and hide methods, and the panel
	 * gets it as its action listener.
	 */
	public interface IKeyboardNotificationListener extends UIKeyboardPanel.IKeyboardActionListener {
		void OnSoftKeyboardShow();
		void OnSoftKeyboardHide();
	}

	public UINotificationLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Rewritten on every global layout pass; also read through isVisibleSoftKeyboard.
	 */
	public boolean mIsVisibleKeyboard = false;
	private IKeyboardNotificationListener mKeyboardNotificationListener = null;
	private UIKeyboardPanel mKeyboardPanel = null;
	private ViewTreeObserver.OnGlobalLayoutListener mGlobalLayoutListener = null;

	/**
	 * Works before or after inflation: a panel already found gets the listener now; otherwise
	 * onFinishInflate passes it on.
	 */
	public void setKeyboardNotificationListener(IKeyboardNotificationListener l) {
		mKeyboardNotificationListener = l;
		if(mKeyboardPanel != null) {
			mKeyboardPanel.setKeyboardActionListener(mKeyboardNotificationListener);
		}
	}
	
	@Override
	protected void onFinishInflate() {
		mKeyboardPanel = (UIKeyboardPanel)findViewById(R.id.keyboardPanel);
		if(mKeyboardNotificationListener != null && mKeyboardPanel != null) {
			mKeyboardPanel.setKeyboardActionListener(mKeyboardNotificationListener);
		}
		
		// Registers the listener while inflating; onAttachedToWindow registers it again on attach.
		checkShowingKeyboard(this);
		super.onFinishInflate();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (mGlobalLayoutListener != null) {
			// Removing first keeps the listener from being registered twice after the registration
			// made during inflation.
			getViewTreeObserver().removeGlobalOnLayoutListener(mGlobalLayoutListener);
			getViewTreeObserver().addOnGlobalLayoutListener(mGlobalLayoutListener);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		if (mGlobalLayoutListener != null) {
			getViewTreeObserver().removeGlobalOnLayoutListener(mGlobalLayoutListener);
		}
		super.onDetachedFromWindow();
	}

	private void checkShowingKeyboard(final View parentLayout) {
		mGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				Rect r = new Rect();
				parentLayout.getWindowVisibleDisplayFrame(r);
				int screenHeight = parentLayout.getRootView().getHeight();
				// Example: root height 1920 with a visible frame of top 75 and bottom 1000 gives
				// 1920 - 1075 = 845, so shown; a frame bottom of 1920 gives -75, so hidden.
				if (screenHeight - (r.bottom + r.top) > 100) { // more than 100 pixels hidden: the keyboard is probably shown
					// Runs on every layout pass, not only on a change, so show or hide callbacks
					// can repeat.
					if (mKeyboardNotificationListener != null) {
						mKeyboardNotificationListener.OnSoftKeyboardShow();
					}
					// The layout must contain the keyboardPanel child, since the panel is used
					// here without a check.
					mKeyboardPanel.setVisibility(View.VISIBLE);
					mIsVisibleKeyboard = true;
				} else {
					if (mKeyboardNotificationListener != null) {
						mKeyboardNotificationListener.OnSoftKeyboardHide();
					}
					mKeyboardPanel.setVisibility(View.GONE);
					mIsVisibleKeyboard = false;
				}
			}
		};
		parentLayout.getViewTreeObserver().addOnGlobalLayoutListener(mGlobalLayoutListener);
	}

	public boolean isVisibleSoftKeyboard() {
		return mIsVisibleKeyboard;
	}

	protected void showSoftKeyboard() {
		InputMethodManager imm =  (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		// Requests the keyboard for this layout with the SHOW_IMPLICIT flag.
		imm.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT);
	}

	protected void hideSoftKeyboard() {
		InputMethodManager imm =  (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		// Uses the application window token, so the request targets the whole window, not a
		// focused child.
		imm.hideSoftInputFromWindow(getApplicationWindowToken(), 0);
	}
}
