/*
 * Pairs an image with a count label. After inflation it scans its direct children, keeping the
 * last TextView found as the count and the last ImageView as the image.
 */
package com.smart.ui.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class UICounterImage extends RelativeLayout {
	private ImageView mImage;
	private TextView mTxtCount;
	
	
	public UICounterImage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}	   	
	
	public UICounterImage(Context context) {
		super(context);
	}
	
	public UICounterImage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
		
    
	
    @Override
    protected void onFinishInflate() {
    	// TextView is tested first, so a child that subclasses TextView becomes the count.
    	for (int i=0; i < getChildCount(); i++) {
    		View v = getChildAt(i);
    		if (v instanceof TextView) {
    			mTxtCount = (TextView) v;
    		} 
    		else if (v instanceof ImageView) {
    			mImage = (ImageView) v;
    		}
    	}
    	
    	super.onFinishInflate();    	    	
    }
}
