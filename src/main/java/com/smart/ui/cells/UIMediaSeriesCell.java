/*
 * Shows one recent media item as a card with a title, a description, a "Posted … by …" line, a
 * social panel and an image. show stores the item, then upgradeElements fills the views. It
 * configures the social panel for the given church id before reading the separator and placeholder
 * resources from it. Clicks on the date line, the social panel and the cell itself all go to
 * onClick, which forwards the stored item and the clicked view to the listener.
 */
package com.smart.ui.cells;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.smart.church.R;
import com.smart.data.CMediaRecent;
import com.smart.ui.custom.RecyclingImageView;
import com.smart.ui.custom.UISocialPanel;
import com.smart.utils.cache.ImageFetcher;

public class UIMediaSeriesCell extends LinearLayout implements View.OnClickListener{

	protected ImageView mImgStatus;	
	protected TextView mTxtTitle;	
	protected TextView mTxtDate;
	protected TextView mTxtText;
	protected UISocialPanel mSocialPanel;
	protected RecyclingImageView mImgIcon;	

	/**
	 * Held so onClick can report it; it stays null until show has run.
	 */
	protected CMediaRecent mMedia;
	protected OnMediaItemPanelClickListener mOnMediaItemPanelClickListener = null;

	public UIMediaSeriesCell(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnMediaItemPanelClickListener(OnMediaItemPanelClickListener l){ mOnMediaItemPanelClickListener = l; }	

	@Override
	protected void onFinishInflate() {
		mImgStatus = (ImageView) findViewById(R.id.imgStatus);
		mTxtTitle = (TextView) findViewById(R.id.txtTitle);
		mTxtDate = (TextView) findViewById(R.id.txtDate);
		mTxtText = (TextView) findViewById(R.id.txtText);
		mSocialPanel = (UISocialPanel) findViewById(R.id.socialPanel);
		mImgIcon = (RecyclingImageView) findViewById(R.id.imgIcon);

		mTxtDate.setOnClickListener(this);
		mSocialPanel.setOnClickListener(this);
		this.setOnClickListener(this);

		super.onFinishInflate();
	}

	/************MEDIA RECENT********************************************/

	public void show(int churchId, CMediaRecent media, ImageFetcher imageFetcher){
		mMedia = media;
		upgradeElements(churchId, media, imageFetcher);
		mImgIcon.invalidate();
	}


	/*******inner********************/

	protected void upgradeElements(int churchId, CMediaRecent media, ImageFetcher imageFetcher){

		// A null name or description becomes empty text; otherwise the text is parsed as HTML.
		mTxtTitle.setText(Html.fromHtml(media.getName() != null ? media.getName() : ""), TextView.BufferType.SPANNABLE);
		mSocialPanel.updatePanelWithRecentMedia(churchId, media);		
		// The separator style and placeholder are read after updatePanelWithRecentMedia, so they
		// come from the panel's state for this item.
		mImgStatus.setBackgroundResource(mSocialPanel.getSeparatorStyleResource());

		mImgIcon.setPlaceholderImageRes(mSocialPanel.getStoredDefaultIconRes());

		String text =  media.getDescription();
		mTxtText.setText(text != null ? Html.fromHtml(text) : "");

		// The creator name is wrapped in a #007AFF font tag and joined into one HTML string, so it
		// appears in blue after "Posted <created> by".
		String userName =  "<font color='#007AFF'>" +"  "+ media.getMedia().getCreatorName()+  "</font>";
		mTxtDate.setText(Html.fromHtml("Posted " + media.getCreated()+" by "+ userName)
				, TextView.BufferType.SPANNABLE);

		imageFetcher.loadImage(media.getImageUrl(), mImgIcon);
	}

	/*********CLICK************************************/	

	@Override
	public void onClick(View v) {
		// With no listener set, clicks are ignored.
		if (mOnMediaItemPanelClickListener != null)
			mOnMediaItemPanelClickListener.OnMediaItemPanelClick(mMedia, v);
	}

	//########### listener ###################//

	public interface OnMediaItemPanelClickListener{
		public void OnMediaItemPanelClick(CMediaRecent media, View v);
	}
}
