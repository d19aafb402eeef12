/*
 * A FrameLayout holding one child at a time: the single-argument addView removes all existing
 * children first. Other addView overloads keep default behavior.
 */
package com.smart.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class UIManageLayout extends FrameLayout {
	
	public UIManageLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	public void addView(View child) {
		removeAllViews();
		super.addView(child);
	}
}
