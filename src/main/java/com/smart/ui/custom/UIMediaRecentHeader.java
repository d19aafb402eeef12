/*
 * Header holding a pager of recent media items with next and previous buttons. onFinishInflate
 * must run before setAdapter, which builds a new pager adapter on every call; notifyDataSetChanged
 * refreshes whichever adapter is currently set.
 */
package com.smart.ui.custom;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.smart.church.R;
import com.smart.data.CMediaRecent;
import com.smart.ui.adapters.CMediaRecentPager;

import java.util.List;

public class UIMediaRecentHeader extends LinearLayout {

	private ImageButton mBtnNext = null;
	private ImageButton mBtnPrev = null;
	private ViewPager mViewPager = null; 
	
	public UIMediaRecentHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		mBtnNext = (ImageButton)findViewById(R.id.btnNext);
		mBtnPrev = (ImageButton)findViewById(R.id.btnPrev);
		mViewPager = (ViewPager)findViewById(R.id.viewPager);
		super.onFinishInflate();
	}
	
	/**
	 * With a null list or fewer than two items, the previous button becomes INVISIBLE and keeps
	 * its space, while the next button becomes GONE; with two or more items both are shown.
	 */
	public void setAdapter(List<CMediaRecent> items, CMediaRecentPager.IMediaRecentPagerListener pagerListener) {
		int visibility = items != null && items.size() > 1 ? 
				View.VISIBLE : View.INVISIBLE;
				
		mBtnNext.setVisibility(visibility == View.INVISIBLE  ? View.GONE : visibility);
		mBtnPrev.setVisibility(visibility);
		
		mViewPager.setAdapter(new CMediaRecentPager(getContext(), items, pagerListener));
	}
	
	public void nextPage() {
		
	}
	
	public void prevPage() {
		
	}

	/**
	 * Does nothing before inflation or before setAdapter has installed an adapter.
	 */
	public void notifyDataSetChanged() {
		if (mViewPager != null && mViewPager.getAdapter() != null) {
			mViewPager.getAdapter().notifyDataSetChanged();
		}
	}

}
