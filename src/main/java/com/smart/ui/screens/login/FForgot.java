/*
 * Collects an email address, checks it, and asks the user service to send a password reset. A tap
 * on send first hides the keyboard, which trims the field, and then validateFields decides whether
 * forgot runs. forgot posts the value asynchronously. On a true result it clears the fragment
 * stack, shows a confirmation dialog and pushes the login screen; failures go to
 * CUtils.processError.
 */
package com.smart.ui.screens.login;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.smart.church.R;
import com.smart.ui.CFragment;
import com.smart.ui.UINavigation;
import com.smart.ui.custom.UITextEdit;
import com.smart.ui.dialogs.AlertDialog;
import com.smart.utils.CUtils;
import com.smart.utils.tasks.AsyncCallback;

public class FForgot extends CFragment
{
	private UITextEdit mEmail;
	private UINavigation mUiNavigation;
	
	@Override
	public View onCreateView(LayoutInflater inflater,      
			ViewGroup container, Bundle savedInstanceState)
	{
	  View v = inflater.inflate(R.layout.forgot, container, false);
	  initViews(v);
	  return v;
	}
	
	/**
	 * Returns true only when the field is non-empty and passes CUtils.isEmailValid. An empty
	 * address and a malformed one both get the same "Email is required" dialog and a false result.
	 */
	private boolean validateFields()
	{
		boolean valid = false;
		
		if (!CUtils.isEmpty(mEmail) && CUtils.isEmailValid(mEmail.getText().toString().trim()))
			valid = true;			
		else
		{
			AlertDialog dlg = new AlertDialog(getActivity(), "", "Email is required");
			dlg.showFullscreen();
		}
		
		return valid;
	}
	
	private void forgot()
	{		
		getUserService().forgotPasswordAsync(CUtils.valueOf(mEmail), new AsyncCallback<Boolean>() {

			@Override
			public void onSuccess(Boolean result)
			{
				// A false result leaves the screen unchanged and shows no dialog.
				if (result)
				{
					FForgot.this.clearAllFragments();
					
					AlertDialog dlg = new AlertDialog(FForgot.this.getActivity(), "", FForgot.this.getResources().getString(R.string.we_sent_you_an_email_with_your_new_password));
					dlg.showFullscreen();							
					FForgot.this.pushFragment(new FLogin());
				}				
			}

			@Override
			public void onFailed(Exception e)
			{
				CUtils.processError(FForgot.this.getActivity(), e, true);			
			}			
		});
	}
	
	/**
	 * Views are looked up by id during onCreateView, so the fields are set before any click can
	 * reach validateFields.
	 */
	private void initViews(View parentView)
	{
		mEmail = (UITextEdit)parentView.findViewById(R.id.editEmail);
		mUiNavigation = (UINavigation)parentView.findViewById(R.id.navigation);
		initUINavigation(mUiNavigation);
		initButtons(parentView);
		mEmail.setUseTrim(true);
	}
	
	private void initButtons(View parentView)
	{
		View.OnClickListener onClick = new View.OnClickListener(){

			@Override
			public void onClick(View v)
			{
				int id = v.getId();
				
				FForgot.this.hideSoftKeyboard();
				
				if (id == R.id.btnSend)
				{					
					if (FForgot.this.validateFields())
						FForgot.this.forgot();
				}
			}};
		
		Button btnSend = (Button)parentView.findViewById(R.id.btnSend);		
		btnSend.setOnClickListener(onClick);
	}
	
	/**
	 * Trims the email before the base hide. The click handler calls this first, so validation
	 * reads the trimmed text.
	 */
	@Override
	protected void hideSoftKeyboard()
	{
		mEmail.trim();
		super.hideSoftKeyboard();
	}
}
