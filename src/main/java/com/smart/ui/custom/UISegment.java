/*
 * A LinearLayout whose setText writes into a TextView child. setup keeps the last TextView child
 * it finds, and it runs again after inflation because XML children are not yet attached when the
 * constructors run.
 */
package com.smart.ui.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class UISegment extends LinearLayout {
	private TextView mTitle;

	public UISegment(Context context) {
		super(context);
		setup();
	}

	public UISegment(Context context, AttributeSet attrs) {
		super(context, attrs);
		setup();
	}

	@Override
	protected void onFinishInflate() {
		setup();
		super.onFinishInflate();
	}

	protected void setup() {
		for(int i=0; i < getChildCount(); i++){
			View v = getChildAt(i);
			if(v instanceof TextView){
				mTitle = (TextView)v;
			}
		}
	}
	
	public void setText(String text){
		mTitle.setText(text);
	}
}
