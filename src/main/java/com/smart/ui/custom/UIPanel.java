/*
 * Shows a title above an inner sub-panel. The no-argument removeAllViews and the single-argument
 * addView act on that sub-panel instead of the panel itself, so callers fill the content area and
 * leave the title alone. Both child views are found in onFinishInflate, so setTitle, addView and
 * removeAllViews work only after inflation.
 */
package com.smart.ui.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.smart.church.R;

public class UIPanel extends LinearLayout
{
	private TextView mTxtTitle = null;
	private LinearLayout mSubPanelLayout = null;
	
	public UIPanel(Context context)
	{
		super(context);
	}
	public UIPanel(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override protected void onFinishInflate()
	{
		mTxtTitle = (TextView)findViewById(R.id.txtTitle);
		mSubPanelLayout = (LinearLayout)findViewById(R.id.subPanelLayout);
		super.onFinishInflate();
	}
	public void setTitle(String title)
	{
		mTxtTitle.setText(title);
	}
	@Override public void removeAllViews()
	{
		mSubPanelLayout.removeAllViews();
	}
	/**
	 * Only this overload is redirected; the other addView overloads still add to the panel itself.
	 */
	@Override public void addView(View view)
	{
		mSubPanelLayout.addView(view);
	}
}
