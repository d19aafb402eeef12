/*
 * Fills a simple media row with a title and description parsed as HTML and an image loaded through
 * the ImageFetcher. show runs upgradeElements, which sets the title, hands the description to
 * showWebContent and starts the image load. show then invalidates the icon to request a redraw.
 */
package com.smart.ui.cells;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.smart.church.R;
import com.smart.data.CMediaShortRow;
import com.smart.ui.custom.RecyclingImageView;
import com.smart.utils.cache.ImageFetcher;

public class UIMediaCell extends LinearLayout{

	protected TextView mTxtTitle;	
	protected TextView mTxtText;
	protected RecyclingImageView mImgIcon;	

	public UIMediaCell(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		mTxtTitle = (TextView) findViewById(R.id.txtTitle);
		mTxtText = (TextView) findViewById(R.id.txtText);
		mImgIcon = (RecyclingImageView) findViewById(R.id.imgIcon);

		super.onFinishInflate();
	}

	/************MEDIA SHORT********************************************/

	public void show(CMediaShortRow media, ImageFetcher imageFetcher){		
		upgradeElements(media, imageFetcher);
		mImgIcon.invalidate();
	}


	/*******inner********************/

	protected void upgradeElements(CMediaShortRow media, ImageFetcher imageFetcher){

		mTxtTitle.setText(Html.fromHtml(media.getName()), TextView.BufferType.SPANNABLE);
		showWebContent(media);	
		imageFetcher.loadImage(media.getImageUrl(), mImgIcon);
	}


	/**
	 * Always makes the text visible. A null description shows as empty text.
	 */
	protected void showWebContent(CMediaShortRow media){
		mTxtText.setVisibility(VISIBLE);	
		String text =  media.getDescription();
		mTxtText.setText(text != null ? Html.fromHtml(text) : "");		
	}
}
