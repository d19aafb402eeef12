/*
 * Animation that sets a view's layout height each frame, moving it from fromHeight toward toHeight
 * and requesting a new layout so the change is drawn.
 */
package com.smart.anim;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class CAChangeHeight extends Animation
{
	private View _view;
	private int _fromHeight;
	private int _distHeight;
	
	public CAChangeHeight(View view, int fromHeight, int toHeight)
	{
		_view = view;
		setTransform(fromHeight, toHeight);
		_fromHeight = fromHeight;
		_distHeight = fromHeight - toHeight;
	}
	
	/**
	 * Can retarget the animation before it starts; the distance is stored as from minus to.
	 */
	public void setTransform(int fromHeight, int toHeight) {
		_fromHeight = fromHeight;
		_distHeight = fromHeight - toHeight;
	}
	
	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t)
	{
		// For example, from 200 to 50 the distance is 150, so at time 0.5 ch is 75 and the height
		// is 125; the cast truncates toward zero.
		int ch = (int)(_distHeight * interpolatedTime);
		_view.getLayoutParams().height = _fromHeight - ch;
		_view.requestLayout();
	}
	
	@Override
	public void initialize(int width, int height, int parentWidth,
			int parentHeight)
	{
		super.initialize(width, height, parentWidth, parentHeight);
	}
	
	@Override
	public boolean willChangeBounds()
	{
		return true;
	}
}
