/*
 * A single-choice row of segments. UISegment or Button children present after inflation, and any
 * view passed to addSegment, send their clicks here. The layout then deselects every other child,
 * selects the clicked one and forwards the click to the optional item listener. setSelectedItem
 * selects by index through performClick, and getSelectedId returns the first selected child's id,
 * or -1 when none is selected.
 */
package com.smart.ui.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

public class UISegmentLayout extends LinearLayout implements View.OnClickListener{

	private OnClickListener mOnItemClick = null;

	public UISegmentLayout(Context context) {
		super(context);
	}

	public UISegmentLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void addSegment(View view){
		view.setOnClickListener(this);
		view.setClickable(true);
		addView(view);
	}
	
	public void addSegment(View[] view){
		if(view != null){
			for(int i = 0; i < view.length; i++){
				addSegment(view[i]);
			}
		}
	}

	@Override
	protected void onFinishInflate() {
		setup();
		super.onFinishInflate();
	}

	protected void setup() {
		for(int i=0; i < getChildCount(); i++){
			View v = getChildAt(i);
			if(v instanceof UISegment || v instanceof Button){
				v.setOnClickListener(this);
				v.setClickable(true);
			}
		}
	}
	/**
	 * Clears selection on every child except the given one, including children that were never
	 * registered as segments.
	 */
	protected void unseletOtherViews(View view) {
		for(int i=0; i < getChildCount(); i++){
			View v = getChildAt(i);
			if(v != view){
				v.setSelected(false);
			}
		}
	}

	
	public void setSelectedItem(int position) {
		int count = getChildCount();
		if(count > 0){
			if(position < count ){
				View selectedItem = getChildAt(position);
				selectedItem.performClick();
			}
		}
	}

	public void setOnItemClickListener(OnClickListener onClickItem) {
		mOnItemClick = onClickItem; 
		
	}

	@Override
	public void onClick(View v) {
		unseletOtherViews(v);
		v.setSelected(true);
		if(mOnItemClick != null){
			mOnItemClick.onClick(v);
		}
	}

	public int getSelectedId() {
		int id = -1;
		for(int i=0; i < getChildCount(); i++){
			View v = getChildAt(i);
			if(v.isSelected()){
				return v.getId();
			}
		}
		return id;
	}
}
