/*
 * Header view that fills a title, a text line and an icon from a media row, with the icon loaded
 * through the image fetcher passed to show.
 */
package com.smart.ui.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.smart.church.R;
import com.smart.data.CMediaShortRow;
import com.smart.utils.cache.ImageFetcher;

public class UIMediaCategoryHeader extends LinearLayout {

	protected TextView mTxtTitle  = null;
	protected TextView mTxtText = null;
	protected RecyclingImageView mImgIcon = null;

	public UIMediaCategoryHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		mTxtTitle = (TextView)findViewById(R.id.txtTitle);
		mTxtText = (TextView)findViewById(R.id.txtText);
		
		mImgIcon = (RecyclingImageView)findViewById(R.id.imgIcon);
		
		super.onFinishInflate();
	}
	
	/**
	 * A null row leaves the views unchanged. onFinishInflate must already have run and fetcher
	 * must be non-null.
	 */
	public void show(CMediaShortRow media, ImageFetcher fetcher) {
		if (media != null) {
			mTxtTitle.setText(media.getName());
			mTxtText.setText(media.getDescription());
			
			fetcher.loadImage(media.getImageUrl(), mImgIcon);
			mImgIcon.invalidate();
		}
	}
}
