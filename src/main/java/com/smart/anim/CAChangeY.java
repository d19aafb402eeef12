/*
 * Animation that slides a view vertically by changing its top margin each frame from fromY toward
 * toY. The view's layout params must be RelativeLayout params, or the cast throws.
 */
package com.smart.anim;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.RelativeLayout;

public class CAChangeY extends Animation
{
	private View _view;
	private int _fromY;
	private int _distY;
	
	public CAChangeY(View view, int fromY, int toY)
	{
		_view = view;
		setTransform(fromY, toY);
		_fromY = fromY;
		_distY = fromY - toY;
	}
	
	public void setTransform(int fromY, int toY) {
		_fromY = fromY;
		_distY = fromY - toY;
	}
	
	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t)
	{
		// For example, from 0 to 100 the distance is -100, so at time 0.25 cy is -25 and the top
		// margin is 25.
		int cy = (int)(_distY * interpolatedTime);
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)(_view.getLayoutParams());
		layoutParams.topMargin = _fromY - cy;
		// Setting the params back is what makes the new margin take effect in the next layout
		// pass.
		_view.setLayoutParams(layoutParams);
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
