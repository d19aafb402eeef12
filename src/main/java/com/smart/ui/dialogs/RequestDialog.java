/*
 * Shows a popup with a progress indicator built from the request layout, using the same pop-up
 * animation as the other dialogs. It adds no buttons or callbacks, and showFullscreen only passes
 * through to the parent.
 */
package com.smart.ui.dialogs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

import com.smart.church.R;

public class RequestDialog extends CNotify {
	private ProgressBar mProgress;

	public RequestDialog(Context context) {
		super(context);
		
		setAnimationStyle(R.style.anim_popup_request);
	}

	@Override
	public void showFullscreen() {
		super.showFullscreen();
	}

	@Override
	protected View getCustomView() {
		final LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View v = inflater.inflate(R.layout.dialog_request, null);
 
		mProgress = (ProgressBar) v.findViewById(R.id.progressBar1); 
		
		return v;
	}
}
