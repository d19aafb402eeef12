/*
 * Creates a new wall post or edits an existing one from a single text field.
 * setUserProfile(profile) selects create mode and setUserProfile(profile, row) selects edit mode;
 * either call must come before onCreateView. In edit mode onCreateView retitles the bar and fills
 * in the old text. Done checks for non-empty text, disables itself and sends the matching request.
 * Either request notifies the listener and pops the screen on success or failure.
 */
package com.smart.ui.screens.wall;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.inject.Inject;
import com.smart.church.R;
import com.smart.data.CUserProfile;
import com.smart.data.CWallRow;
import com.smart.services.WallService;
import com.smart.ui.CFragment;
import com.smart.ui.UINavigation;
import com.smart.ui.dialogs.AlertDialog;
import com.smart.utils.CUtils;
import com.smart.utils.extensions.ViewExtensions;
import com.smart.utils.tasks.AsyncCallback;

public class FWallPost extends CFragment {

	@Inject
	private WallService mWallService;
	
	private EditText mEditPostText = null;
	private CUserProfile mUserProfile = null;
	/**
	 * A null value means create mode, and a non-null value is the post being edited.
	 */
	private CWallRow mWallRow = null;

	private IOnChangedDataListener mOnChangedDataListener = null;
	
	public void setOnChangedDataListener(IOnChangedDataListener listener) {
		this.mOnChangedDataListener = listener;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View v = inflater.inflate(R.layout.wall_post, container, false);
		
        mEditPostText = (EditText) v.findViewById(R.id.editPostText);
        
        ViewExtensions.requestKeyboard(mEditPostText);
        
        UINavigation navigation = (UINavigation) v.findViewById(R.id.navigation);
        navigation.setNavigationListener(new UINavigation.INavigationListener() {
			@Override
			public void onItemClick(UINavigation navigation, View v) {
				int id = v.getId();
				if (id == R.id.btnBack) {
					hideSoftKeyboard();
					popFragment( CUtils.animation(R.anim.slide_out_right, R.anim.slide_in_right) );
				} else if (id == R.id.btnDone) {
					hideSoftKeyboard();
                	// If the field is empty, Done shows an alert instead and stays enabled so the
                	// user can retry.
                	if(isValid()) {
                		// Disabled before the async call so repeated taps can't submit the post
                		// twice.
                		v.setEnabled(false);
                		
                		if(mWallRow != null) {
                			editPost(mUserProfile, mEditPostText.getText().toString(), mWallRow);
                		} else {
	                		createPost(mUserProfile.getChurchId(), mEditPostText.getText().toString());
                		}
                	} else {
                		new AlertDialog(getActivity(), "", "Please enter message to post.").showFullscreen();
                	}
				}
			}
		});

        // Done reads mWallRow only when tapped, so this setup works even though it runs after the
        // listener is registered.
        if(mWallRow != null) {
        	navigation.setTitle("Edit Post");
        	mEditPostText.setText(mWallRow.getPost());
        }
        
        return v;
	}
	
	private boolean isValid() {
		boolean result = true;
		
		result = ! CUtils.isEmpty(mEditPostText);
		
		return result;
	}

	
	public void setUserProfile(CUserProfile profile) {
		// Passing a null row puts the screen in create mode.
		setUserProfile(profile, null);
	}
	
	public void setUserProfile(CUserProfile profile, CWallRow wall) {
		this.mUserProfile = profile;
		this.mWallRow = wall;
	}

	
	//////////////////////////////////////////////
	//// load service
	////////////////////////////////////////////
	private void createPost(int churchId, String message) {
		mWallService.createPostAsync(churchId, message, new AsyncCallback<String>() {
			@Override
			public void onSuccess(String result) {
				if(mOnChangedDataListener != null)
					mOnChangedDataListener.OnChangedData();
				
				popFragment( CUtils.animation(R.anim.slide_out_right, R.anim.slide_in_right) );
			}
			
			@Override
			public void onFailed(Exception e) {
				if(mOnChangedDataListener != null)
					mOnChangedDataListener.OnChangedData();
				
				popFragment( CUtils.animation(R.anim.slide_out_right, R.anim.slide_in_right) );
				
				CUtils.processError(getActivity(), e, false);
			}
		});
	}

	private void editPost(CUserProfile profile, final String message, final CWallRow wallRow) {
		// With a null profile or row, no request is sent and nothing else happens.
		if(profile != null && wallRow != null) {
			mWallService.editPostAsync(profile.getChurchId(), wallRow.getId(), message, new AsyncCallback<String>() {
				@Override
				public void onSuccess(String result) {
					// The row object passed in by the caller is updated in place, so its lists
					// show the new text without reloading.
					wallRow.setPost(message);
					
					if(mOnChangedDataListener != null)
						mOnChangedDataListener.OnChangedData();
					
					popFragment( CUtils.animation(R.anim.slide_out_right, R.anim.slide_in_right) );
				}
				
				@Override
				public void onFailed(Exception e) {
					if(mOnChangedDataListener != null)
						mOnChangedDataListener.OnChangedData();
					
					popFragment( CUtils.animation(R.anim.slide_out_right, R.anim.slide_in_right) );
					
					CUtils.processError(getActivity(), e, false);
				}
			});
		}
	}
}
