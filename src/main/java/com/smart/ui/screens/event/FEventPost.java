/*
 * Lets the user write a text post on one event and send it through the injected EventService.
 * setUserProfile supplies the church id and the event, and must be called before Done is pressed,
 * because both are read only at that point. Done hides the keyboard and rejects empty text with an
 * alert; otherwise it hands the text to createPost.
 */
package com.smart.ui.screens.event;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.inject.Inject;
import com.smart.church.R;
import com.smart.data.CEventRow;
import com.smart.data.CUserProfile;
import com.smart.services.EventService;
import com.smart.ui.CFragment;
import com.smart.ui.UINavigation;
import com.smart.ui.dialogs.AlertDialog;
import com.smart.ui.screens.wall.IOnChangedDataListener;
import com.smart.utils.CUtils;
import com.smart.utils.tasks.AsyncCallback;

public class FEventPost extends CFragment
{
	@Inject
	private EventService 	mEventService;
	
	private EditText 		mEditPostText;
	
	/**
	 * Both stay null until setUserProfile is called; onCreateView does not read them, so the view
	 * can be built before they are set.
	 */
	private CUserProfile	mUserProfile = null;
	private CEventRow   	mEventRow = null;
	
	private IOnChangedDataListener mOnChangedDataListener = null;
	
	/**
	 * The listener is told after a successful post so the caller can reload its data.
	 */
	public void setOnChangedDataListener(IOnChangedDataListener listener){
		mOnChangedDataListener = listener;
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle bundle) 
	{
		View _view = inflater.inflate(R.layout.event_post, parent, false);
		
		mEditPostText = (EditText)_view.findViewById(R.id.editPostText);
		
		UINavigation _navigation = (UINavigation)_view.findViewById(R.id.navigation);
		_navigation.setNavigationListener(new UINavigation.INavigationListener() {
			
			@Override
			public void onItemClick(UINavigation navigationBar, View view) {
				
				if(view.getId() == R.id.btnBack){
					hideSoftKeyboard();
					popFragment(CUtils.animation(R.anim.slide_out_right, R.anim.slide_in_right));
				} else if(view.getId() == R.id.btnDone){
					hideSoftKeyboard();
					if(isValid()){
						createPost(mUserProfile.getChurchId(), 
								   mEventRow.getEvent().getId(), 
								   mEditPostText.getText().toString());
					} else {
						AlertDialog alert = new AlertDialog(getActivity(), "", "Please enter message to post.");
						alert.showFullscreen();
					}
				}
			}
		});

		// The back button's title is replaced only when a back text is available; otherwise it is
		// left unchanged.
		if(getBackText() != null)
		{
			_navigation.setBackTitle(getBackText());
		}

		return _view;
		
	}
	
	/**
	 * Delegates to CUtils.isEmpty on the text field; a non-empty message is the only requirement
	 * checked.
	 */
	private boolean isValid(){
		return !CUtils.isEmpty(mEditPostText);
	}
	
	public void setUserProfile(CUserProfile profile, CEventRow eventRow) {
		mUserProfile = profile;
		mEventRow = eventRow;
	}
	
	private void createPost(int churchId, int idEvent, String message)
	{
		// On success the screen closes and the listener is notified; on failure the user is told
		// and the text stays for another attempt.
		mEventService.createPostAsync(churchId, idEvent, message, new AsyncCallback<String>() {

			@Override
			public void onSuccess(String result) {				
				popFragment(CUtils.animation(R.anim.slide_out_right, R.anim.slide_in_right));
				if(mOnChangedDataListener != null){
					mOnChangedDataListener.OnChangedData();
				}
			}

			@Override
			public void onFailed(Exception ex) {				
				AlertDialog alert = new AlertDialog(getActivity(), "", "Failed to post message. Please try again.");
				alert.showFullscreen();
			}
		});		
	}
}
