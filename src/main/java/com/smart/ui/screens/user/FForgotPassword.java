/*
 * Lets the user change their password. Save validates the current, new and confirmation fields
 * and, if they pass, sends all three to the user service's forgotPwdAsync. Success shows a
 * confirmation dialog and pops back; failures go to CUtils.processError. The root layout's
 * keyboard callbacks move focus between the three fields and hide the Save button while the soft
 * keyboard is showing.
 */
package com.smart.ui.screens.user;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.smart.church.R;
import com.smart.ui.CFragment;
import com.smart.ui.UINavigation;
import com.smart.ui.UINotificationLinearLayout;
import com.smart.ui.custom.UIKeyboardPanel;
import com.smart.ui.custom.UITextEdit;
import com.smart.ui.dialogs.AlertDialog;
import com.smart.utils.CUtils;
import com.smart.utils.tasks.AsyncCallback;

public class FForgotPassword extends CFragment implements UINotificationLinearLayout.IKeyboardNotificationListener {

	private UITextEdit 							mOldPwd 	= null;
	private UITextEdit 							mNewPwd 	= null;
	private UITextEdit 							mNewPwdConfirm = null;
	private Button 								mBtnSave 	= null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.forgot_password, container, false);
		initNavigation(v);
		initViews(v);
		
		// Keyboard callbacks depend on the root being a UINotificationLinearLayout. Otherwise
		// focus stepping and hiding of the Save button never happen.
		if (v instanceof UINotificationLinearLayout)
			((UINotificationLinearLayout)v).setKeyboardNotificationListener(this);
		return v;
	}
	
	protected void initViews(View v) {
		mBtnSave 		= (Button) v.findViewById(R.id.btnSave);
		mOldPwd			= (UITextEdit) v.findViewById(R.id.editOldPwd);
		mNewPwd			= (UITextEdit) v.findViewById(R.id.editNewPwd);
		mNewPwdConfirm	= (UITextEdit) v.findViewById(R.id.editNewPwdConfirm);
		
		mBtnSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A failed check has already shown its dialog, so the request is made only when
				// isValid returns true.
				if (isValid()) {
					forgot(CUtils.valueOf(mOldPwd), CUtils.valueOf(mNewPwd), CUtils.valueOf(mNewPwdConfirm));
				}
			}
		});
		mOldPwd.setUseTrim(true);
		mNewPwd.setUseTrim(true);
		mNewPwdConfirm.setUseTrim(true);
	}
	
	protected void initNavigation(View v) {
		UINavigation navigation = (UINavigation) v.findViewById(R.id.navigation);
		navigation.setNavigationListener(new UINavigation.INavigationListener() {
			@Override
			public void onItemClick(UINavigation navigation, View v) {
				if (v.getId() == R.id.btnBack) {
					popFragment(CUtils.animation(R.anim.slide_out_right, R.anim.slide_in_right));
				}
			}
		});		
	}
	
	/**
	 * Reports only the first problem, in this order: empty current password, empty new password,
	 * then empty or mismatched confirmation. The match here is case-sensitive, so 'Secret' and
	 * 'secret' are rejected.
	 */
	private boolean isValid()
	{
		if(	(CUtils.isEmpty(mOldPwd))
			) {
			new AlertDialog(getActivity(), "", "Enter your current password.").showFullscreen();
		} else if(	(CUtils.isEmpty(mNewPwd))
					) {
			new AlertDialog(getActivity(), "", "Password is required.").showFullscreen();
		} else if(	(CUtils.isEmpty(mNewPwdConfirm))
					|| (!mNewPwdConfirm.getText().toString().equals(mNewPwd.getText().toString()))
				) {
			new AlertDialog(getActivity(), "", "Please re-type to make sure password confirmation matches the Password above.").showFullscreen();
		} else {
			return true;
		}
		return false;
	}

	@Override
	public void OnKeyboardActionSelected(UIKeyboardPanel.KeyboardAction action) {
		// PREV and NEXT follow the order current, new, confirmation. At either end, or when no
		// field has focus, the keyboard is hidden instead.
		if (action == UIKeyboardPanel.KeyboardAction.DONE) {
			hideSoftKeyboard();
		} else if (action == UIKeyboardPanel.KeyboardAction.PREV) {
			if (mNewPwdConfirm.isFocused())
				mNewPwd.requestFocus();
			else if (mNewPwd.isFocused())
				mOldPwd.requestFocus();
			else hideSoftKeyboard();
			
		} else if (action == UIKeyboardPanel.KeyboardAction.NEXT) {
			if (mOldPwd.isFocused())
				mNewPwd.requestFocus();
			else if (mNewPwd.isFocused())
				mNewPwdConfirm.requestFocus();
			else hideSoftKeyboard();
		}
	}
	
	@Override
	public void OnSoftKeyboardShow() {
		// Save is hidden while typing and made visible again in OnSoftKeyboardHide.
		mBtnSave.setVisibility(View.GONE);
	}

	@Override
	public void OnSoftKeyboardHide() {
		mBtnSave.setVisibility(View.VISIBLE);
	}

	@Override
	protected void hideSoftKeyboard() {
		// All three fields are trimmed before the base class hides the keyboard.
		mOldPwd.trim();
		mNewPwd.trim();
		mNewPwdConfirm.trim();
		super.hideSoftKeyboard();
	}
	
	private void forgot(String oldPwd, String newPwd, String newPwdConfirm) {
		// All three values are sent, including the confirmation. The returned Boolean is not
		// checked, so reaching onSuccess is treated as a completed change.
		getUserService().forgotPwdAsync(oldPwd, newPwd, newPwdConfirm, new AsyncCallback<Boolean>() {
			@Override
			public void onSuccess(Boolean result) {
				new AlertDialog(getActivity(), "", "Your password was changed").showFullscreen();
				// No listener is notified; the screen just closes after the dialog is shown.
				popFragment(CUtils.animation(R.anim.slide_out_right, R.anim.slide_in_right));
			}
			@Override
			public void onFailed(Exception e) {
				CUtils.processError(getActivity(), e, true);
			}
		});
	}
}
