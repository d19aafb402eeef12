/*
 * Shows one RSVP entry's name and loads its image into a recycling image view through the given
 * fetcher.
 */
package com.smart.ui.cells;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.smart.church.R;
import com.smart.data.CRsvpRow;
import com.smart.ui.custom.RecyclingImageView;
import com.smart.utils.cache.ImageFetcher;

public class UIRsvpCell extends LinearLayout{

	private TextView 			mTxtText;
	private RecyclingImageView 	mImgIcon;
	
	public UIRsvpCell(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected void onFinishInflate() {
		mTxtText 	= (TextView)findViewById(R.id.txtText);
		// The cast requires the imgIcon view in the layout to be a RecyclingImageView.
		mImgIcon 	= (RecyclingImageView)findViewById(R.id.imgIcon);
		
		super.onFinishInflate();
	}
	
	public void show(CRsvpRow rsvpRow, ImageFetcher featcher){
		mTxtText.setText(rsvpRow.getName());
		
		// The same fetcher instance can be shared across all rows of a list.
		featcher.loadImage(rsvpRow.getImageUrl(), mImgIcon);
		
	}
	
}
