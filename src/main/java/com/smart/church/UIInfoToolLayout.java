/*
 * A bottom toolbar holding Refresh and Logout buttons; showForbidden relabels Refresh and hides
 * Logout, and hiding the toolbar restores both, so each later display starts from the default
 * buttons.
 */
package com.smart.church;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

public class UIInfoToolLayout extends LinearLayout{

	public UIInfoToolLayout(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	public void showForbidden()
	{
			((Button)findViewById(R.id.btnRefresh)).setText("Return to Home Church");
			findViewById(R.id.btnLogout).setVisibility(View.GONE);
	}

	@Override
	public void setVisibility(int visibility) 
	{
		if(visibility == View.GONE)
		{
			findViewById(R.id.btnLogout).setVisibility(View.VISIBLE);
			((Button)findViewById(R.id.btnRefresh)).setText("Refresh");
		}
		super.setVisibility(visibility);
	}
}
