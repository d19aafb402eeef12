/*
 * A form for an event's ticketing: a ticket service name and an optional URL, pre-filled from a
 * map passed to setProperty before the view is created. Done requires a name, then returns a map
 * with keys ticketServiceName and ticketUrl through the OnExternalPropertyListener and pops the
 * fragment. Keyboard panel NEXT and PREV move focus between the two fields, and the Done button is
 * hidden while the soft keyboard shows. The layout root is cast to UINotificationLinearLayout to
 * receive those events.
 */
package com.smart.ui.screens.event;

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

import java.util.HashMap;

public class FEventTikets extends CFragment implements UINotificationLinearLayout.IKeyboardNotificationListener
{
	private UITextEdit mTicketName;
	private UITextEdit mTicketUrl;
	private Button	   mBtnDone;
	
	private OnExternalPropertyListener mOnExternalPropertyListener;
	
	/**
	 * Read only in onCreateView, so values set afterwards are not shown.
	 */
	private HashMap<String, Object> mStoredProperty;
	
	public void setOnExternalPropertyListener(OnExternalPropertyListener listener)
	{
		mOnExternalPropertyListener = listener;
	}
	
	public void setProperty(HashMap<String, Object> property)
	{
		mStoredProperty = property;
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle bundle) 
	{
		View _view = inflater.inflate(R.layout.event_tikets, parent, false);
		
		UINavigation _navigation = (UINavigation)_view.findViewById(R.id.navigation);
		_navigation.setNavigationListener(new UINavigation.INavigationListener() {
			
			@Override
			public void onItemClick(UINavigation navigationBar, View view) {
				if(view.getId() == R.id.btnBack){
					hideSoftKeyboard();
					popFragment(CUtils.animation(R.anim.slide_out_right, R.anim.slide_in_right));
				}
			}
		});
		
		mTicketName = (UITextEdit)_view.findViewById(R.id.editServiceName);	
		mTicketUrl = (UITextEdit)_view.findViewById(R.id.editUrl);
		mBtnDone = (Button)_view.findViewById(R.id.btnDoneTicket);
		mBtnDone.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(isValid()){
					// With no listener registered, a valid form is neither delivered nor closed.
					if(mOnExternalPropertyListener != null){
						HashMap<String, Object> _property = new HashMap<String, Object>();
						_property.put("ticketServiceName", mTicketName.getText().toString());
						// Both keys are always present, and a blank URL is stored as an empty
						// string; a name of "Tickets" with no URL yields ticketServiceName
						// "Tickets" and ticketUrl "".
						_property.put("ticketUrl", (CUtils.isEmpty(mTicketUrl)) ? "" : mTicketUrl.getText().toString());
						mOnExternalPropertyListener.OnExternalProperty(_property);
						popFragment(CUtils.animation(R.anim.slide_out_right, R.anim.slide_in_right));
					}
				}
				else
				{
					AlertDialog alert = new AlertDialog(getActivity(), "", "Provide ticket service name");
					alert.showFullscreen();
				}
			}
		});
		
		// These keys match the ones written on Done, so a returned map can reopen the form filled
		// in.
		if(mStoredProperty != null){
			if(mStoredProperty.containsKey("ticketServiceName")){
				mTicketName.setText((String)mStoredProperty.get("ticketServiceName"));	
			}
			if(mStoredProperty.containsKey("ticketUrl")){
				mTicketUrl.setText((String)mStoredProperty.get("ticketUrl"));	
			}
		}
		
		((UINotificationLinearLayout)_view).setKeyboardNotificationListener(FEventTikets.this);
		
		return _view;
	}
	
	@Override
	public void OnKeyboardActionSelected(UIKeyboardPanel.KeyboardAction action) 
	{
		if(action == UIKeyboardPanel.KeyboardAction.DONE){
			hideSoftKeyboard();
		} else if(action == UIKeyboardPanel.KeyboardAction.NEXT){
			// With only two fields, NEXT from the name moves to the URL and from anywhere else
			// closes the keyboard; PREV mirrors this from the URL back to the name.
			if(mTicketName.isFocused()){
				mTicketUrl.requestFocus();
			}
			else
			{
				hideSoftKeyboard();
			}
		} else if(action == UIKeyboardPanel.KeyboardAction.PREV){
			if(mTicketUrl.isFocused()){
				mTicketName.requestFocus();
			}
			else
			{
				hideSoftKeyboard();
			}
		}
	}
	
	private boolean isValid(){
		return !CUtils.isEmpty(mTicketName);
	}

	@Override
	public void OnSoftKeyboardShow() {
		mBtnDone.setVisibility(View.GONE);
	}

	@Override
	public void OnSoftKeyboardHide() {
		mBtnDone.setVisibility(View.VISIBLE);
	}

}
