/*
 * Page view for one recent media item: show stores the item and fills the title, the posting line,
 * the series, the social panel, the description and the image. Clicks on the social panel, the
 * title or the page itself all go through onClick to a single listener, together with the item and
 * the clicked view, so the listener can tell them apart by view id.
 */
package com.smart.ui.custom;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.smart.church.R;
import com.smart.data.CMediaRecent;
import com.smart.utils.CUtils;
import com.smart.utils.cache.ImageFetcher;

public class UIMediaRecentPage  extends LinearLayout implements View.OnClickListener {

	public interface OnMediaInfoPanelClickListener {
		void OnMediaInfoPanelClick(CMediaRecent item, View v);
	}

	protected OnMediaInfoPanelClickListener mOnMediaInfoPanelClickListener = null;

	protected TextView mTxtTitle  = null;
	protected TextView mTxtData = null;
	protected TextView mTxtName = null;
	protected TextView mTxtText = null;
	
	protected RecyclingImageView mImgIcon = null;
	protected UISocialPanel mSocialPanel = null;

	/**
	 * Set by show and passed on every click, so it is null until show receives a non-null item.
	 */
	protected CMediaRecent mMediaRecent  = null;
	
	public UIMediaRecentPage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnMediaInfoPanelClickListener(OnMediaInfoPanelClickListener listener) {
		this.mOnMediaInfoPanelClickListener = listener;
	}
	
	@Override
	protected void onFinishInflate() {
		mTxtTitle = (TextView)findViewById(R.id.txtTitle);
		mTxtData = (TextView)findViewById(R.id.txtDate);
		mTxtName = (TextView)findViewById(R.id.txtName);
		mTxtText = (TextView)findViewById(R.id.txtText);
		
		mSocialPanel = (UISocialPanel)findViewById(R.id.socialPanel);
		mImgIcon = (RecyclingImageView)findViewById(R.id.imgIcon);
		
		mSocialPanel.setOnClickListener(this);
		mTxtTitle.setOnClickListener(this);
		setOnClickListener(this);
		
		super.onFinishInflate();
	}
	
	/**
	 * A null media clears the stored item but leaves the views showing the previous one.
	 */
	public void show(int churchId, CMediaRecent media, ImageFetcher fetcher) {	
		this.mMediaRecent = media;
		
		if (mMediaRecent != null) {
			upgradeElements(churchId, this.mMediaRecent, fetcher);
			mImgIcon.invalidate();
		}
	}

	/**
	 * The placeholder icon is read from the social panel only after the panel has been updated
	 * with this item, so the panel update must come first. The title is parsed as HTML. An empty
	 * series leaves the name line blank; otherwise it reads "Series: " followed by the series.
	 */
	protected void upgradeElements(int churchId, CMediaRecent item, ImageFetcher fetcher) {
		mTxtTitle.setText(Html.fromHtml(item.getName()), TextView.BufferType.SPANNABLE);
		mTxtData.setText("Posted " + item.getCreated() +
							" by " + item.getMedia().getCreatorName()
				);
		
		mTxtName.setText(CUtils.isEmpty(item.getSeries()) ? "" : "Series: " + item.getSeries());
		
		mSocialPanel.updatePanelWithRecentMedia(churchId, mMediaRecent);
		mImgIcon.setPlaceholderImageRes(mSocialPanel.getStoredDefaultIconRes());
		
		showWebContent(item);
		
		fetcher.loadImage(item.getImageUrl(), mImgIcon);
	}
	
	/**
	 * Reads the description from mMediaRecent rather than from the item parameter; show sets both
	 * to the same object. A null description clears the text.
	 */
	protected void showWebContent(CMediaRecent item) {
		mTxtText.setVisibility(View.VISIBLE);
		
		String description = this.mMediaRecent.getDescription();
		mTxtText.setText(description != null ? Html.fromHtml(description) : "");
	}
	
	/**
	 * Nothing happens while no listener is set.
	 */
	@Override
	public void onClick(View v) {
		if (mOnMediaInfoPanelClickListener != null) {
			mOnMediaInfoPanelClickListener.OnMediaInfoPanelClick(mMediaRecent, v);
		}
	}
}
