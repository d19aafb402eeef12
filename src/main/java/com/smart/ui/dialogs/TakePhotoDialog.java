/*
 * Offers camera, gallery, optional clear and cancel buttons in a popup, and reports the tapped
 * button to onItemSelected, which tells them apart by the view passed in. The report is made
 * before the popup is dismissed, and cancel is reported like the other buttons.
 */
package com.smart.ui.dialogs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.smart.church.R;

public abstract class TakePhotoDialog extends CNotify {
	private boolean mCanClear;
	private View.OnClickListener mClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			onItemSelected(TakePhotoDialog.this, v); 
			TakePhotoDialog.this.dismiss();
		}
	};

	
	public TakePhotoDialog(Context context, boolean canClear) {
		super(context);

		mCanClear = canClear;
		
		setAnimationStyle(R.style.anim_popup_request);
		setDisableNativeBack(false);
	}

	@Override
	protected View getCustomView() {
		final LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View v = inflater.inflate(R.layout.dialog_get_photo_from, null);

		v.findViewById(R.id.btnGoToCamera).setOnClickListener(mClickListener);
		v.findViewById(R.id.btnGoToGallery).setOnClickListener(mClickListener);
		
		Button btnClear = (Button)v.findViewById(R.id.btnClear);
		// When clearing is not allowed, the button is removed from layout and gets no listener, so
		// it can never be reported.
		if (!mCanClear) {
			btnClear.setVisibility(View.GONE);
		} else {btnClear.setOnClickListener(mClickListener);}
		
		((Button)v.findViewById(R.id.btnCancel)).setOnClickListener(mClickListener);
		
		return v;
	}

	public abstract void onItemSelected(TakePhotoDialog dialog, View action);
}
