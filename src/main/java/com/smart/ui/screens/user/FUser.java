/*
 * Shows the current user's email and a link to change the password. Tapping the email pushes
 * FChangeEmail with this screen as its listener, so a successful change calls OnChangedData and
 * the email is read again from the user service. Tapping the password text pushes FForgotPassword.
 */
package com.smart.ui.screens.user;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.smart.church.R;
import com.smart.ui.CFragment;
import com.smart.ui.UINavigation;
import com.smart.ui.screens.wall.IOnChangedDataListener;
import com.smart.utils.CUtils;

public class FUser extends CFragment implements IOnChangedDataListener {
	private TextView mTxtEmail;
	private TextView mTxtChangePassword;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.user, container, false);
		
		final UINavigation navigation = (UINavigation) v.findViewById(R.id.navigation);
		navigation.setNavigationListener(new UINavigation.INavigationListener() {
			@Override
			public void onItemClick(UINavigation navigation, View v) {
				if (v.getId() == R.id.btnCancel) {
					popFragment(CUtils.animation(R.anim.slide_out_right, R.anim.slide_in_right));
				}
			}
		});	
		mTxtEmail 			= (TextView) v.findViewById(R.id.txtEmail);
		mTxtChangePassword	= (TextView) v.findViewById(R.id.txtChangePassword);
		
		mTxtEmail.setText(getUserService().getCurrentUser().getEmail());
		mTxtEmail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FChangeEmail fChangeEmail = new FChangeEmail();
				fChangeEmail.setOnChangedDataListener(FUser.this);
				pushFragment(fChangeEmail, CUtils.animation(R.anim.slide_in_left, R.anim.slide_out_left));
			}
		});
		// Html.fromHtml turns the font tag into a span, so only the word 'here' is coloured. The
		// whole text view is the tap target.
		String html = "Tap <font color='#8ebc00'>here</font> to change your password";
		mTxtChangePassword.setText(Html.fromHtml(html), TextView.BufferType.SPANNABLE);
		mTxtChangePassword.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pushFragment(new FForgotPassword(), CUtils.animation(R.anim.slide_in_left, R.anim.slide_out_left));
			}
		});
		
		return v;
	}
	
	@Override
	public void OnChangedData() {
		// The null check skips the refresh when the view has not been created yet.
		if (mTxtEmail != null)
			mTxtEmail.setText(getUserService().getCurrentUser().getEmail());
	}
}
