/*
 * Shows a view whose only behavior is forwarding navigation bar taps to an optional listener.
 * onFinishInflate registers it with the UINavigation child, so that child must be in the layout.
 */
package com.smart.ui.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.smart.church.R;
import com.smart.ui.UINavigation;

public class UIForbiddenView extends LinearLayout implements UINavigation.INavigationListener{

	private IForbiddenActionsListener mForbiddenActionsListener;
	
	public void setForbiddenActionsListener(IForbiddenActionsListener listener){
		mForbiddenActionsListener = listener;
	}
	
	public UIForbiddenView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	@Override
	public void onItemClick(UINavigation navigation, View v) {
		// Taps are dropped while no listener is set.
		if(mForbiddenActionsListener!= null)
			mForbiddenActionsListener.OnNavigationItemClick(v);
	}
	@Override
	protected void onFinishInflate() {
		UINavigation navigation = (UINavigation)findViewById(R.id.navigation);
		navigation.setNavigationListener(this);
		
		super.onFinishInflate();
	}
	
	public static interface IForbiddenActionsListener{
		void OnNavigationItemClick(View v);
	}
}
