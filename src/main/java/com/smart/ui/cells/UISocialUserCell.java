/*
 * Edits one social profile link. show fills the icon, the type's description and an editable link.
 * getSocialProfile writes an edited link back into the same profile object before returning it.
 */
package com.smart.ui.cells;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.smart.church.R;
import com.smart.data.CSocialProfile;
import com.smart.ui.custom.UITextEdit;

public class UISocialUserCell extends LinearLayout{

	private ImageView 			mImgIcon;
	private TextView 			mTxtTitle;
	private UITextEdit 			mSocialEdit;
	
	private CSocialProfile 		mSocialProfile;
	
	public UISocialUserCell(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected void onFinishInflate() {
		mImgIcon 		= (ImageView)findViewById(R.id.imgIcon);
		mTxtTitle 		= (TextView)findViewById(R.id.txtTitle);
		mSocialEdit 	= (UITextEdit)findViewById(R.id.editSocial);
		
		super.onFinishInflate();
	}
	
	
	public void show(CSocialProfile socialProfile){
		this.mSocialProfile = socialProfile;
		mImgIcon.setImageResource(socialProfile.getImageResource());
		mTxtTitle.setText(socialProfile.getProfileType().getDescription());
		
		// A stored non-empty link wins; a null or empty one falls back to the type's base URL as a
		// starting point.
		String url = socialProfile.getLink() != null && socialProfile.getLink().length() > 0 ? socialProfile.getLink() : socialProfile.getProfileType().getBaseUrl();
		mSocialEdit.setText(url);
	}
	
	
	/**
	 * True only for non-empty text that differs, ignoring case, from the base URL, so text equal
	 * to a stored custom link still counts as changed. show must have run first.
	 */
	public boolean isChanged(){
		
		if(mSocialEdit.getText().length() > 0){
			if(!mSocialEdit.getText().toString().equalsIgnoreCase(this.mSocialProfile.getProfileType().getBaseUrl())){
				return true;
			}
		}
		
		return false;
	}

	public void updateIfNeedStoredRef(){
		
		if(isChanged()){
			mSocialProfile.setLink(this.mSocialEdit.getText().toString());
		}
	}
	
	/**
	 * Side effect: the returned profile has already been updated with the edited link.
	 */
	public CSocialProfile getSocialProfile(){
		
		updateIfNeedStoredRef();
		
		return mSocialProfile;
	}
	
	/**
	 * Reports the edit field's focus, not this layout's own.
	 */
	@Override
	public boolean isFocused(){
		return this.mSocialEdit.isFocused();
	}
	
	public boolean setRequestFocus(){
		return this.mSocialEdit.requestFocus();
	}
	

	
}
