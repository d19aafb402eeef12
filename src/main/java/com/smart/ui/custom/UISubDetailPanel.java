/*
 * Titled section container: after inflation it holds a title text view and an inner container, and
 * callers set the title and append child views into that container.
 */
package com.smart.ui.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.smart.church.R;

public class UISubDetailPanel extends LinearLayout
{
	//================================================
	//Variables
	//================================================
    private TextView        mTxtTitle               = null;
    private LinearLayout	mContainer				= null;

	//================================================
    //	Constructor
	//================================================
    
	public UISubDetailPanel(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	//================================================
	// implements/override
	//================================================
	
	@Override
    protected void onFinishInflate()
    {
		// Both views are looked up once here; setTitle, addSubView and getContainer need the
		// layout to define txtTitle and container.
		mTxtTitle = (TextView) findViewById(R.id.txtTitle);
		mContainer = (LinearLayout) findViewById(R.id.container);
		
		super.onFinishInflate();
    }
	
	//================================================
    //	Access
	//================================================
    public void setTitle(String strTitle)
    {
    	mTxtTitle.setText(strTitle);
    }
    
    public void addSubView(View view)
    {
    	mContainer.addView(view);
    }
    
    /**
     * Returns the live container, so callers can add, remove or reorder its children directly.
     */
    public LinearLayout getContainer()
	{
    	return mContainer;
	}
    
}
