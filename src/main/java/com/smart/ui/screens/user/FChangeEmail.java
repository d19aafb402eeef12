/*
 * Lets the signed-in user change their login email. On Save, three trimmed fields are validated,
 * then the new email and the password go to the user service's forgotLoginAsync. On success the
 * email is stored as the login in CSettings, a confirmation is shown, the fragment pops, and any
 * registered IOnChangedDataListener is told so the caller can update. Keyboard callbacks from the
 * root layout move focus between the fields and hide the Save button while the soft keyboard is
 * up.
 */
package com.smart.ui.screens.user;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.smart.church.CSettings;
import com.smart.church.R;
import com.smart.ui.CFragment;
import com.smart.ui.UINavigation;
import com.smart.ui.UINotificationLinearLayout;
import com.smart.ui.custom.UIKeyboardPanel;
import com.smart.ui.custom.UITextEdit;
import com.smart.ui.dialogs.AlertDialog;
import com.smart.ui.screens.wall.IOnChangedDataListener;
import com.smart.utils.CUtils;
import com.smart.utils.tasks.AsyncCallback;

public class FChangeEmail extends CFragment implements UINotificationLinearLayout.IKeyboardNotificationListener {

	private UITextEdit 							mEmail 				= null;
	private UITextEdit 							mEmailConfirm 		= null;
	private UITextEdit 							mPswd				= null;
	private Button 								mBtnSave 			= null;
	
	/**
	 * Optional. The pushing screen sets it before display, and it is called only after a
	 * successful change.
	 */
	private IOnChangedDataListener				mOnChangedDataListener = null;
	
	public void setOnChangedDataListener(IOnChangedDataListener l) {
		mOnChangedDataListener = l;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.change_email, container, false);
		initNavigation(v);
		initViews(v);
		
		// Keyboard show, hide and action callbacks only arrive when the inflated root is a
		// UINotificationLinearLayout. With any other root the Save button is never hidden and the
		// PREV/NEXT/DONE handling is never reached.
		if (v instanceof UINotificationLinearLayout)
			((UINotificationLinearLayout)v).setKeyboardNotificationListener(this);
		return v;
	}
	
	protected void initViews(View v) {
		mBtnSave 		= (Button) v.findViewById(R.id.btnSave);
		mEmail			= (UITextEdit) v.findViewById(R.id.editNewEmail);
		mEmailConfirm	= (UITextEdit) v.findViewById(R.id.editNewEmailConfirm);
		mPswd			= (UITextEdit) v.findViewById(R.id.editPassword);
		
		mBtnSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// isValid shows its own dialog on failure, so nothing is sent unless every check
				// passes.
				if (isValid()) {
					updateEmail(CUtils.valueOf(mEmail), CUtils.valueOf(mEmailConfirm), CUtils.valueOf(mPswd));
				}
			}
		});	
		// Trim mode is turned on for all three fields; the click handler reads their values
		// through CUtils.valueOf.
		mEmail.setUseTrim(true);
		mEmailConfirm.setUseTrim(true);
		mPswd.setUseTrim(true);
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
	 * Checks run in a fixed order and only the first failure is reported, each in a fullscreen
	 * dialog: empty email, missing or mismatched confirmation, malformed email, empty password.
	 * Returns true only when none fail.
	 */
	private boolean isValid()
	{
		final Resources res = this.getResources();
		if(	(CUtils.isEmpty(mEmail))
			) {
			new AlertDialog(getActivity(), "", "Email is required").showFullscreen();
		} else if(	(CUtils.isEmpty(mEmailConfirm))
					|| (!mEmail.getText().toString().equalsIgnoreCase(mEmailConfirm.getText().toString()))
				) {
			new AlertDialog(getActivity(), "", "Please re-type to make sure Email confirmation matches the Email above.").showFullscreen();
		} else if(!CUtils.isEmailValid(mEmail.getText().toString().trim())) {
			new AlertDialog(getActivity(), "", 
							res.getString(R.string.please_provide_valid_email)).showFullscreen();
		} else if(CUtils.isEmpty(mPswd)) {
			new AlertDialog(getActivity(), "", "Password is required").showFullscreen();
		} else {
			return true;
		}
		return false;
	}

	@Override
	public void OnKeyboardActionSelected(UIKeyboardPanel.KeyboardAction action) {
		// DONE always hides the keyboard. PREV and NEXT step through the order email,
		// confirmation, password, and hide the keyboard when there is no field in that direction
		// or none of the three has focus.
		if (action == UIKeyboardPanel.KeyboardAction.DONE) {
			hideSoftKeyboard();
		} else if (action == UIKeyboardPanel.KeyboardAction.PREV) {
			if (mPswd.isFocused())
				mEmailConfirm.requestFocus();
			else if (mEmailConfirm.isFocused())
				mEmail.requestFocus();
			else hideSoftKeyboard();
			
		} else if (action == UIKeyboardPanel.KeyboardAction.NEXT) {
			if (mEmail.isFocused())
				mEmailConfirm.requestFocus();
			else if (mEmailConfirm.isFocused())
				mPswd.requestFocus();
			else hideSoftKeyboard();
			
		}
	}
	
	@Override
	public void OnSoftKeyboardShow() {
		// The Save button is hidden while the keyboard is showing and made visible again in
		// OnSoftKeyboardHide.
		mBtnSave.setVisibility(View.GONE);
	}

	@Override
	public void OnSoftKeyboardHide() {
		mBtnSave.setVisibility(View.VISIBLE);
	}

	private void updateEmail(final String email, final String emailConfirm, String pswd) {
		// Only the new email and the password are sent. The returned Boolean is not inspected, so
		// reaching onSuccess counts as a completed change.
		getUserService().forgotLoginAsync(email, pswd, new AsyncCallback<Boolean>() {
			@Override
			public void onSuccess(Boolean result) {
				// The locally stored login is replaced with the submitted email before the dialog,
				// pop and listener call.
				CSettings.getInstance().setLogin(email);
				new AlertDialog(getActivity(), "", "Your login was changed").showFullscreen();
				popFragment(CUtils.animation(R.anim.slide_out_right, R.anim.slide_in_right));
				
				if (mOnChangedDataListener != null)
					mOnChangedDataListener.OnChangedData();
			}
			@Override
			public void onFailed(Exception e) {
				// Failures are handed to CUtils.processError with the activity, and the fragment
				// stays open so the user can retry.
				CUtils.processError(getActivity(), e, true);
			}
		});
	}
	
	@Override
	protected void hideSoftKeyboard() {
		// All three fields are trimmed before delegating to the base class's keyboard hiding.
		mEmail.trim();
		mEmailConfirm.trim();
		mPswd.trim();
		super.hideSoftKeyboard();
	}
}
