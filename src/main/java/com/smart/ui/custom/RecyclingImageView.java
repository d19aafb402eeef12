package com.smart.ui.custom;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Image view for pictures loaded by ImageFetcher. It shows a placeholder while its picture loads
 * or when there is none: the layout's src, or the resource given to setPlaceholderImageRes.
 */
public class RecyclingImageView extends ImageView {

	private Drawable mPlaceholder = null;

	public RecyclingImageView(Context context) {
		super(context);
	}

	public RecyclingImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPlaceholder = getDrawable();
	}

	/**
	 * Shows the resource at once and keeps it as the placeholder for later loads.
	 */
	public void setPlaceholderImageRes(int resId) {
		setImageResource(resId);
		mPlaceholder = getDrawable();
	}

	public void showPlaceholder() {
		setImageDrawable(mPlaceholder);
	}
}
