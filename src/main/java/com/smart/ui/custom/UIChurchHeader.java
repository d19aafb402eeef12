/*
 * Shows a church image and name above a strip of top events. onFinishInflate creates an image
 * cache (fraction 0.05f) and finds the child views, so show and updateEvents work only after
 * inflation. show either loads the image and title or hides the whole top section. updateEvents
 * shows the events strip only for a non-empty list. The cache is flushed when the view is
 * detached.
 */
package com.smart.ui.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.smart.church.R;
import com.smart.data.CEventRow;
import com.smart.ui.adapters.CEventPager;
import com.smart.utils.cache.ImageFetcher;

import java.util.List;

public class UIChurchHeader extends LinearLayout {
	
	private LinearLayout mTopLayout;
	private RecyclingImageView mImgChurch;
	private TextView mTxtTitle;
	private UITopEventView mTopEvents;

	
	
	private ImageFetcher mImageFetcher = null;
	
	public UIChurchHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTopLayout = null;
		mImageFetcher = null;
		mTopEvents = null;
	}

	public UIChurchHeader(Context context) {
		super(context);		
	}
	
	@Override
	protected void onFinishInflate() 
	{	
		mImageFetcher = ImageFetcher.setupCache(getContext(), 0.05f);	
		mTopLayout = (LinearLayout)findViewById(R.id.topLayout);
		mImgChurch = (RecyclingImageView)findViewById(R.id.imgChurch);
		mTxtTitle = (TextView)findViewById(R.id.txtChurchName);
		mTopEvents = (UITopEventView)findViewById(R.id.topEvent);
		super.onFinishInflate();
	}
	
	/**
	 * The denomination goes on a second line only when it is non-empty, for example
	 * "Grace\nBaptist". With showTop false, nothing is loaded or set.
	 */
	public void show(String churchUrl, String title, String denomination, boolean showTop){
		if(showTop){
			mImageFetcher.loadImage(churchUrl, mImgChurch);
			if(denomination != null && denomination.length() > 0)
				mTxtTitle.setText(title + "\n" + denomination);
			else
				mTxtTitle.setText(title);
		}else{
			mTopLayout.setVisibility(View.GONE);
		}
	}	
	
	public void updateEvents(List<CEventRow> list, CEventPager.IEventPagerListener l){
		if(list != null && !list.isEmpty()){
			mTopEvents.setAdapter(list, l);
			mTopEvents.setVisibility(View.VISIBLE);
		}else{
			mTopEvents.setVisibility(View.GONE);
		}
	}

	
	@Override
    protected void onDetachedFromWindow() 
	{
        // The null check covers detachment before onFinishInflate has created the cache.
        if (mImageFetcher != null) {
            mImageFetcher.flushCache();
        }
        
		super.onDetachedFromWindow();
	}
	

}
