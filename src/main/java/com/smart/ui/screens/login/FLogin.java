/*
 * Login screen that validates email and password, signs the user in through the user service, and
 * on success replaces the stack with the activity screen. When the inflated root is a
 * UINotificationLinearLayout, it reports keyboard show, hide and panel actions back to this
 * fragment. The fragment hides the login button while the keyboard is up and moves focus between
 * the two fields. The forgot-password and sign-up buttons push those screens with a left slide.
 */
package com.smart.ui.screens.login;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.smart.church.R;
import com.smart.data.CLogin;
import com.smart.data.CUser;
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

public class FLogin extends CFragment implements UINotificationLinearLayout.IKeyboardNotificationListener
{
	@InjectView(R.id.btnForgot)
	private Button mBtnForgot;	

	@InjectView(R.id.btnLogin)
	private Button mBtnLogin;
	
	@InjectView(R.id.btnSign)
	private Button mBtnSign;
	
	@InjectView(R.id.editEmail)
	private UITextEdit mEmail;
	
	@InjectView(R.id.editPassword)
	private UITextEdit mPassword;
	
	@InjectView(R.id.navigation)
	private UINavigation mNavigation;
			
	@Override
	public View onCreateView(LayoutInflater inflater,      
			ViewGroup container, Bundle savedInstanceState)
	{
		View v = inflater.inflate(R.layout.login, container, false);
		
		if (v instanceof UINotificationLinearLayout)
			((UINotificationLinearLayout)v).setKeyboardNotificationListener(this);
		
		return v;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);		
		initUINavigation(mNavigation);
		initButtons();
	}
	
	private void initButtons()
	{
		View.OnClickListener onClick = new View.OnClickListener(){

			@Override
			public void onClick(View v)
			{
				// Runs before the id check, so every button tap trims both fields and closes the
				// keyboard before validation or navigation.
				FLogin.this.hideSoftKeyboard();
				
				int id = v.getId();
				
				if (id == R.id.btnForgot)
					FLogin.this.pushFragment(new FForgot(), CUtils.animation(R.anim.slide_in_left, R.anim.slide_out_left));
				else if (id == R.id.btnSign)
					FLogin.this.pushFragment(new FSign(), CUtils.animation(R.anim.slide_in_left, R.anim.slide_out_left));				
				else
				{
					if (id == R.id.btnLogin)
					{
						if (FLogin.this.validateFields())
							FLogin.this.login();						
					}
				}
			}};
		
		mBtnForgot.setOnClickListener(onClick);
		mBtnLogin.setOnClickListener(onClick);
		mBtnSign.setOnClickListener(onClick);
		
		mEmail.setUseTrim(true);
		mPassword.setUseTrim(true);
	}
	
	/**
	 * Checks run in order and stop at the first failure, each showing one dialog: empty email,
	 * then malformed email, then empty password. For example, a filled password with a badly
	 * formed email reports only the format message. Returns true only when all three checks pass.
	 */
	private boolean validateFields()
	{
		if (CEditTextExtensions.isEmpty(mEmail))
		{
			AlertDialog dlg = new AlertDialog(getActivity(), "", "Email is required");
			dlg.showFullscreen();
		}
		else if (!CUtils.isEmailValid(mEmail.getText().toString().trim()))
		{
			AlertDialog dlg = new AlertDialog(getActivity(), "", "Please provide valid email. The format should be email@email.com");
			dlg.showFullscreen();
		}
		else if (CEditTextExtensions.isEmpty(mPassword))
		{
			AlertDialog dlg = new AlertDialog(getActivity(), "", "Password is required");
			dlg.showFullscreen();
		}
		else
			return true;
		
		return false;
	}
	
	private void login()
	{		
		CLogin loginData = new CLogin();
		loginData.setEmail(CUtils.valueOf(mEmail));
		// The password goes through CUtils.md5 before it is stored in the request, so the service
		// receives the hash rather than the typed text.
		loginData.setPassword(CUtils.md5(CUtils.valueOf(mPassword)));
		loginData.setDeviceId(CUtils.deviceId(getActivity()));
		loginData.setNotificationToken("");
		
		getUserService().loginAsync(loginData, new AsyncCallback<CUser>()
		{
			@Override
			public void onSuccess(CUser result)
			{
				// The stack is cleared first, then the activity screen is pushed with a fade.
				FLogin.this.clearAllFragments();
							
				FLogin.this.pushFragment(new FActivity(), CUtils.animation(android.R.anim.fade_in, android.R.anim.fade_out));					
			}

			@Override
			public void onFailed(Exception e)
			{
				CUtils.processError(FLogin.this.getActivity(), e, true);				
			}			
		});				
	}
	
	@Override
	protected void hideSoftKeyboard()
	{
		mEmail.trim();
		mPassword.trim();
		super.hideSoftKeyboard();
	}
	
	/**
	 * The login button is GONE while the keyboard shows, so it takes no layout space, and it
	 * becomes visible again on hide.
	 */
	@Override
	public void OnSoftKeyboardShow()
	{
		mBtnLogin.setVisibility(View.GONE);		
	}

	@Override
	public void OnSoftKeyboardHide()
	{
		mBtnLogin.setVisibility(View.VISIBLE);
	}

	/**
	 * DONE hides the keyboard. PREV moves from password to email and otherwise hides. NEXT moves
	 * from email to password, hides from password, and does nothing when neither field has focus.
	 * Any other action hides the keyboard.
	 */
	@Override
	public void OnKeyboardActionSelected(UIKeyboardPanel.KeyboardAction action)
	{
		if (action == UIKeyboardPanel.KeyboardAction.DONE)
			this.hideSoftKeyboard();
		else if (action == UIKeyboardPanel.KeyboardAction.PREV)
		{
			if (mPassword.isFocused())
				mEmail.requestFocus();
			else
				hideSoftKeyboard();
		}
		else if (action == UIKeyboardPanel.KeyboardAction.NEXT)
		{
			if (mEmail.isFocused())
				mPassword.requestFocus();
			else if (mPassword.isFocused())
				hideSoftKeyboard();
		}
		else
			hideSoftKeyboard();
	}
}
