/*
 * A wall cell that renders HTML posts in a web view and leaves every other post to the text
 * display inherited from UIWallCell.
 */
package com.smart.ui.cells;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import com.smart.church.R;
import com.smart.data.CWallRow;

public class UIHeaderWallCell extends UIWallCell {

	protected WebView mWebView = null;

	public UIHeaderWallCell(Context context, AttributeSet attrs) {
		super(context, attrs);
	}	

	@Override
	protected void onFinishInflate() {
		mWebView = (WebView)findViewById(R.id.webView);
		super.onFinishInflate();
	}

	@Override
	protected void showWebContent(CWallRow wall) {
		// A non-numeric post type makes Integer.valueOf throw NumberFormatException.
		int postType = Integer.valueOf(mWall.getPostType());

		// post types 5 and 6 carry HTML and are rendered in the web view
		if (postType == 5 || postType == 6){
			mTxtText.setVisibility(GONE);
			mWebView.setVisibility(VISIBLE);				
			mWebView.loadDataWithBaseURL("", wall.getPost(), "text/html", "UTF-8", "");
		} else {
			// For other types the web view is hidden, so it does not stay visible from an earlier
			// HTML post.
			mWebView.setVisibility(GONE);
			super.showWebContent(wall);
		}
	}

}
