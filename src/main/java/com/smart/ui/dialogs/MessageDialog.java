/*
 * Shows a message popup with an optional title, body text and OK/Cancel buttons, and reports the
 * outcome through the abstract OnButtonClick. A button tap reports that button. Any other close
 * through dismiss reports the Cancel button, while parentDismiss closes with no report.
 */
package com.smart.ui.dialogs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.smart.church.R;

public abstract class MessageDialog extends CNotify {
	private String mBtnStringOk;
	private String mBtnStringCancel;
	private String mTitleString;
	private String mTextString;
	
	public MessageDialog(Context context, String titleString,String textString, String btnOkString, String btnCancelString) {
		super(context);
		
		mTitleString = titleString;
		mTextString = textString;
		mBtnStringOk = btnOkString;
		mBtnStringCancel = btnCancelString;
		
		setAnimationStyle(R.style.anim_popup_request);
		setDisableNativeBack(false);
	}

	private final View.OnClickListener mOnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			OnButtonClick(MessageDialog.this, v); 
			// Calls the parent's dismiss directly so the overridden dismiss below does not report
			// a second, Cancel, click.
			MessageDialog.super.dismiss();
		}
	};
	
	@Override
	protected View getCustomView() {
		final LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View v = inflater.inflate(R.layout.dialog_message, null);

		v.findViewById(R.id.btnCancel).setOnClickListener(mOnClick);
		v.findViewById(R.id.btnOk).setOnClickListener(mOnClick);
		
		((TextView) v.findViewById(R.id.btnCancel)).setText(mBtnStringCancel);
		((TextView) v.findViewById(R.id.btnOk)).setText(mBtnStringOk);
		
		View txtTitle = (View) v.findViewById(R.id.txtTitle);
		// A null or empty title removes the title view from layout.
		txtTitle.setVisibility(mTitleString != null && mTitleString.length() != 0 ? View.VISIBLE : View.GONE);
		((TextView) v.findViewById(R.id.txtTitle)).setText(mTitleString);
		
		((TextView) v.findViewById(R.id.txtText)).setText(mTextString);
		
		return v;
	}

	@Override
	public void dismiss() {
		// Reports Cancel even when the popup is no longer showing, then closes only if it is
		// showing.
		OnButtonClick(this, getContentView().findViewById(R.id.btnCancel));
		if (isShowing()) super.dismiss();
	}
	
	/**
	 * Closes without calling OnButtonClick.
	 */
	public void parentDismiss() {
		if (isShowing()) super.dismiss();
	}
	
	public abstract void OnButtonClick(MessageDialog dialog, View v);
}
