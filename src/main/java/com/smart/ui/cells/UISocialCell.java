/*
 * Shows one social profile as a single icon taken from a drawable resource on the profile.
 */
package com.smart.ui.cells;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.smart.church.R;
import com.smart.data.CSocialProfile;

public class UISocialCell extends FrameLayout{

	private ImageView mImgIcon;
	
	public UISocialCell(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected void onFinishInflate() {
		mImgIcon = (ImageView)findViewById(R.id.imgIcon);
		
		super.onFinishInflate();
	}
	
	
	public void show(CSocialProfile socialProfile){
		// The resource id comes straight from the profile, so it must name an existing drawable.
		mImgIcon.setImageResource(socialProfile.getImageResource());
	}
	
	
	
}
