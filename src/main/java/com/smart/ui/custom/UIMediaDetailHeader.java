/*
 * Header for one recent media item: it shows the cover image, title, category name and date, and
 * paints a filled polygon in the red_dark color behind its children. onFinishInflate sets up the
 * paint and finds the child views. onSizeChanged stores the size that onDraw needs, so nothing is
 * painted until a nonzero size has been reported.
 */
package com.smart.ui.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.smart.church.R;
import com.smart.data.CMediaInfo;
import com.smart.data.CMediaRecent;
import com.smart.utils.CUtils;
import com.smart.utils.cache.ImageFetcher;

public class UIMediaDetailHeader extends LinearLayout {

	private RecyclingImageView mImgCover = null;
	private TextView mTxtTitle = null;
	private TextView mTxtName = null;
	private TextView mTxtDate = null;
	
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path mPolygon = new Path();
	private int mWidth;
	private int mHeight;
	
	public UIMediaDetailHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		setupPaint();
		
		mImgCover = (RecyclingImageView)findViewById(R.id.imgMedia);
		mTxtTitle = (TextView)findViewById(R.id.txtTitle);
		mTxtName = (TextView)findViewById(R.id.txtName);
		mTxtDate = (TextView)findViewById(R.id.txtSchedule);
		
		super.onFinishInflate();
	}
	
	/**
	 * Replaces the header's own click registration: the listener goes only to the title, and is
	 * dropped if this is called before inflation finishes.
	 */
	@Override
	public void setOnClickListener(OnClickListener l) {
		if (mTxtTitle != null) {
			mTxtTitle.setOnClickListener(l);
		}
	}
	
	/**
	 * Each text view becomes INVISIBLE, keeping its space, when its value is empty. media, its
	 * media info and its category must all be non-null.
	 */
	public void show(CMediaRecent media, ImageFetcher imageFetcher) {
		CMediaInfo mediaInfo = media.getMedia();
		
		imageFetcher.loadImage(media.getImageUrl(), mImgCover);
		
		mTxtTitle.setVisibility(CUtils.isEmpty(mediaInfo.getName()) ? View.INVISIBLE : View.VISIBLE);
		mTxtName.setVisibility(CUtils.isEmpty(mediaInfo.getMediaCategory().getName()) ? View.INVISIBLE : View.VISIBLE);
		mTxtDate.setVisibility(CUtils.isEmpty(mediaInfo.getDate()) ? View.INVISIBLE : View.VISIBLE);
		
		mTxtTitle.setText(mediaInfo.getName());
		mTxtName.setText(mediaInfo.getMediaCategory().getName());
		mTxtDate.setText(mediaInfo.getDate());
	}
	
	protected void setupPaint() {
		mPaint.setColor(getResources().getColor(R.color.red_dark));
		mPaint.setStyle(Paint.Style.FILL);
		
		// LinearLayout skips onDraw by default; without this the polygon is never painted.
		setWillNotDraw(false);
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		mWidth = w;
		mHeight = h;
		super.onSizeChanged(w, h, oldw, oldh);
	}
	
	/**
	 * The points run top-left, bottom-left, right edge at half height (integer division), then
	 * top-right. For 400x100 they are (0,0), (0,100), (400,50), (400,0). Children are drawn after
	 * onDraw, so they appear over the shape.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		if (mWidth > 0 && mHeight > 0) {
			mPolygon.reset();
			mPolygon.moveTo(0f, 0f);
			mPolygon.lineTo(0f, mHeight);
			mPolygon.lineTo(mWidth, mHeight / 2);
			mPolygon.lineTo(mWidth, 0f);
			mPolygon.lineTo(0f, 0f);
			
			canvas.drawPath(mPolygon, mPaint);
		}
		
		super.onDraw(canvas);
	}
}
