/*
 * Registration screen that checks the form, builds a CUserRegistrationInfo and submits it through
 * the user service, replacing the fragment stack with the activity screen on success. When the
 * inflated root is a UINotificationLinearLayout, it forwards keyboard events here. The sign button
 * is hidden while the keyboard shows. The PREV and NEXT panel actions walk focus along first name,
 * last name, email, password, confirmation and invite code. Hiding the keyboard trims the five
 * required fields, and a tap on sign does this before validating.
 */
package com.smart.ui.screens.login;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.smart.church.R;
import com.smart.data.CUser;
import com.smart.data.CUserRegistrationInfo;
import com.smart.ui.CFragment;
import com.smart.ui.UINavigation;
import com.smart.ui.UINotificationLinearLayout;
import com.smart.ui.custom.UIKeyboardPanel;
import com.smart.ui.custom.UITextEdit;
import com.smart.ui.dialogs.AlertDialog;
import com.smart.ui.screens.activity.FActivity;
import com.smart.utils.CUtils;
import com.smart.utils.extensions.CEditTextExtensions;
import com.smart.utils.tasks.AsyncCallback;

import roboguice.inject.InjectView;

public class FSign extends CFragment implements UINotificationLinearLayout.IKeyboardNotificationListener
{
	@InjectView(R.id.editEmail)
	private UITextEdit mEmail;
	
	@InjectView(R.id.editPassword)
	private UITextEdit mPassword;
	
	@InjectView(R.id.editFirstName)
	private UITextEdit mFirstName;
	
	@InjectView(R.id.editLastName)
	private UITextEdit mLastName;
	
	@InjectView(R.id.editInvite)
	private UITextEdit mInvite;
	
	@InjectView(R.id.editConfirmPassword)
	private UITextEdit mConfirmPassword;
	
	@InjectView(R.id.btnSign)
	private Button mBtnSign;
	
	@InjectView(R.id.navigation)
	private UINavigation mNavigation;
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		initUINavigation(mNavigation);
		initButtons();
		
		mFirstName.setUseTrim(true);
		mLastName.setUseTrim(true);
		mEmail.setUseTrim(true);
		mPassword.setUseTrim(true);
		mConfirmPassword.setUseTrim(true);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater,      
			ViewGroup container, Bundle savedInstanceState)
	{
		View v = inflater.inflate(R.layout.sign, container, false);
		
		if (v instanceof UINotificationLinearLayout)
			((UINotificationLinearLayout)v).setKeyboardNotificationListener(this);
		
		return v;
	}
	
	/**
	 * Stops at the first failing rule and shows one dialog for it. The order is: first name, last
	 * name, email present, email format, password present, password length, then confirmation. The
	 * invite code is never checked here.
	 */
	private boolean validateFields()
	{
		Resources res = getResources();

		if (CUtils.isEmpty(mFirstName))
		{
			AlertDialog dlg = new AlertDialog(getActivity(), "", "First name is required");
			dlg.showFullscreen();
		}
		else if (CUtils.isEmpty(mLastName))
		{
			AlertDialog dlg = new AlertDialog(getActivity(), "", "Last name is required");
			dlg.showFullscreen();
		}
		else if (CUtils.isEmpty(mEmail))
		{
			AlertDialog dlg = new AlertDialog(getActivity(), "", "Email is required");
			dlg.showFullscreen();
		}
		else if (!CUtils.isEmailValid(mEmail.getText().toString().trim()))
		{
			AlertDialog dlg = new AlertDialog(getActivity(), "", res.getString(R.string.please_provide_valid_email));
			dlg.showFullscreen();
		}
		else if (CUtils.isEmpty(mPassword))
		{
			AlertDialog dlg = new AlertDialog(getActivity(), "", "Password is required");
			dlg.showFullscreen();
		}
		else if (mPassword.getText().length() < 4)
		{
			AlertDialog dlg = new AlertDialog(getActivity(), "", "Please choose password that is at least 4 symbols");
			dlg.showFullscreen();
		}
		else if (CUtils.isEmpty(mConfirmPassword) || mPassword.getText().toString().compareTo(mConfirmPassword.getText().toString()) != 0)
		{
			AlertDialog dlg = new AlertDialog(getActivity(), "", "Please re-type to make sure password confirmation matches the Password above.");
			dlg.showFullscreen();			
		}
		else
			return true;
		
		return false;
	}
	
	private void register()
	{
		CUserRegistrationInfo registrationInfo = new CUserRegistrationInfo();
		registrationInfo.setFirstName(CUtils.valueOf(mFirstName));
		registrationInfo.setLastName(CUtils.valueOf(mLastName));
		registrationInfo.setEmail(CUtils.valueOf(mEmail));
		registrationInfo.setPassword(CUtils.valueOf(mPassword));
		registrationInfo.setDeviceId(CUtils.deviceId(getActivity()));
		registrationInfo.setNotificationToken("");
		// The invite code is optional. When CEditTextExtensions.isEmpty reports the field empty,
		// an empty code is sent instead of the field's text.
		registrationInfo.setRegCode(CEditTextExtensions.isEmpty(mInvite) ? "" : mInvite.getText().toString());
		
		getUserService().signAsync(registrationInfo, new AsyncCallback<CUser>()
		{
			@Override
			public void onSuccess(CUser result)
			{
				// Clears the stack before pushing the activity screen with a fade, as login does.
				FSign.this.clearAllFragments();
							
				FSign.this.pushFragment(new FActivity(), CUtils.animation(android.R.anim.fade_in, android.R.anim.fade_out));
			}

			@Override
			public void onFailed(Exception e)
			{
				CUtils.processError(FSign.this.getActivity(), e, true);				
			}			
		});
	}
	
	private void initButtons()
	{
		View.OnClickListener onClick = new View.OnClickListener(){

			@Override
			public void onClick(View v)
			{
				int id = v.getId();
				
				FSign.this.hideSoftKeyboard();
				
				if (id == R.id.btnSign)
				{					
					if (FSign.this.validateFields())
					{
						// The try covers only work done synchronously in register, such as
						// building the request and starting the call. Errors from the service
						// arrive later in onFailed.
						try
						{
							FSign.this.register();
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					}
				}
			}};
		
		mBtnSign.setOnClickListener(onClick);
	}
	
	/**
	 * DONE hides the keyboard. PREV moves focus one field back, and hides the keyboard from first
	 * name or when no field has focus. NEXT moves one field forward and hides the keyboard from
	 * the invite code. Any other action is ignored, unlike on the login screen.
	 */
	@Override
	public void OnKeyboardActionSelected(UIKeyboardPanel.KeyboardAction action)
	{		
		if (action == UIKeyboardPanel.KeyboardAction.DONE)
			this.hideSoftKeyboard();
		else if (action == UIKeyboardPanel.KeyboardAction.PREV)
		{
			if (mInvite.isFocused())
				mConfirmPassword.requestFocus();
			else if (mConfirmPassword.isFocused())
				mPassword.requestFocus();
			else if (mPassword.isFocused())
				mEmail.requestFocus();				
			else if (mEmail.isFocused())
				mLastName.requestFocus();				
			else if (mLastName.isFocused())
				mFirstName.requestFocus();
			else
				hideSoftKeyboard();
		}
		else if (action == UIKeyboardPanel.KeyboardAction.NEXT)
		{
			if (mFirstName.isFocused())
				mLastName.requestFocus();
			else if (mLastName.isFocused())
				mEmail.requestFocus();
			else if (mEmail.isFocused())
				mPassword.requestFocus();
			else if (mPassword.isFocused())
				mConfirmPassword.requestFocus();
			else if (mConfirmPassword.isFocused())
				mInvite.requestFocus();
			else
				hideSoftKeyboard();
		}
	}
	
	@Override
	public void OnSoftKeyboardShow()
	{
		mBtnSign.setVisibility(View.GONE);		
	}

	@Override
	public void OnSoftKeyboardHide()
	{
		mBtnSign.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Trims each field except the invite code before the base hide. The sign handler calls this
	 * first, so validation sees trimmed values.
	 */
	@Override
	protected void hideSoftKeyboard()
	{
		mFirstName.trim();
		mLastName.trim();
		mEmail.trim();
		mPassword.trim();
		mConfirmPassword.trim();
		super.hideSoftKeyboard();
	}
}
