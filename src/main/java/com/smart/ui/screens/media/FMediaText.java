/*
 * Shows a title and a body of text, given through setStore before the view is created. Both values
 * are written to the instance state bundle under two keys, so they survive re-creation. When a
 * saved bundle exists, its values replace the fields before display.
 */
package com.smart.ui.screens.media;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.smart.church.R;
import com.smart.ui.CFragment;
import com.smart.ui.UINavigation;
import com.smart.utils.CUtils;

public class FMediaText extends CFragment {
	
	private static final String STATE_TITLE = "title";
	private static final String STATE_TEXT = "text";
	
	private String mTitle;
	private String mText;
	
	/**
	 * Android re-creates fragments through a public no-argument constructor; the content then
	 * comes back from the saved state instead of setStore.
	 */
	public FMediaText() {
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.media_text, container, false);
		
		UINavigation navigation = (UINavigation) v.findViewById(R.id.navigation);
		navigation.setNavigationListener(new UINavigation.INavigationListener() {
			@Override
			public void onItemClick(UINavigation navigation, View v) {
				if(v.getId() == R.id.btnBack) {
					FMediaText.this.popFragment(CUtils.animation(R.anim.slide_out_right, R.anim.slide_in_right));
				}
			}
		});
		TextView txtTitle = (TextView) v.findViewById(R.id.txtMainTitle);
		TextView txtText = (TextView) v.findViewById(R.id.txtText);
		
		// Restoring here covers re-creation, where setStore was not called on the new instance and
		// the fields would otherwise be null.
		if(savedInstanceState != null) {
			mTitle = savedInstanceState.getString(STATE_TITLE);
			mText = savedInstanceState.getString(STATE_TEXT);
		}
		
		txtTitle.setText(mTitle);
		txtText.setText(mText);
		
		return v;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The keys must match the ones read in onCreateView.
		outState.putString(STATE_TITLE, mTitle);
		outState.putString(STATE_TEXT, mText);
	}
	
	public void setStore(String title, String text) {
		mTitle = title;
		mText = text;
	}
}
