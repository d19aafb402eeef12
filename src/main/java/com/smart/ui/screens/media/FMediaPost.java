/*
 * Lets the user write a text message about one media item and send it through the media service.
 * The caller must supply the profile and media with setUserProfile before Done is pressed, and may
 * set a change listener. Done hides the keyboard, checks the text field, then sends the church id,
 * media id and message asynchronously. On success the screen pops itself and notifies the listener
 * so the screen beneath can reload; on failure it stays open.
 */
package com.smart.ui.screens.media;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.inject.Inject;
import com.smart.church.R;
import com.smart.data.CMediaRecent;
import com.smart.data.CUserProfile;
import com.smart.services.MediaService;
import com.smart.ui.CFragment;
import com.smart.ui.UINavigation;
import com.smart.ui.dialogs.AlertDialog;
import com.smart.ui.screens.wall.IOnChangedDataListener;
import com.smart.utils.CUtils;
import com.smart.utils.tasks.AsyncCallback;

public class FMediaPost extends CFragment {

	private EditText mEditPostText;
	
	private CUserProfile mUserProfile = null;
	private CMediaRecent mMedia = null;
	/**
	 * Notified only after a successful post; while null, a successful post just closes the screen.
	 */
	private IOnChangedDataListener mOnChangedDataListener = null;
	
	@Inject private MediaService mMediaService;
	
	public void setOnChangedDataListener(IOnChangedDataListener l) {
		mOnChangedDataListener = l;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View v = inflater.inflate(R.layout.media_post, container, false);
		
		mEditPostText = (EditText) v.findViewById(R.id.editPostText);
		UINavigation navigation = (UINavigation) v.findViewById(R.id.navigation);
		navigation.setNavigationListener(new UINavigation.INavigationListener() {
			
			@Override
			public void onItemClick(UINavigation navigation, View v) {
				int id = v.getId();
				if(id == R.id.btnBack) {
					FMediaPost.this.hideSoftKeyboard();
					FMediaPost.this.popFragment(CUtils.animation(R.anim.slide_out_right, R.anim.slide_in_right));
				} else if(id == R.id.btnDone) {
					FMediaPost.this.hideSoftKeyboard();
					
					// mUserProfile and mMedia are read here without a null check, so
					// setUserProfile must have been called with non-null values before Done can be
					// pressed.
					if(isValid()) {
						createPost(mUserProfile.getChurchId(), mMedia.getMedia().getId(), mEditPostText.getText().toString());
					} else {
						new AlertDialog(FMediaPost.this.getActivity(), "", "Please enter message to post.").showFullscreen();
					}
				}
			}
		});
		
		if(getBackText() != null)
			navigation.setBackTitle(getBackText());
		
		return v;
	}
	
	private boolean isValid() {
		// Valid only when CUtils.isEmpty reports the field as non-empty; an empty field shows the
		// prompt dialog and sends no request.
		return !CUtils.isEmpty(mEditPostText);
	}
	
	public void setUserProfile(CUserProfile profile, CMediaRecent media) {
		mUserProfile = profile;
		mMedia = media;
	}
	
	private void createPost(int churchId, int mediaId, String message) {
		mMediaService.createPostAsync(churchId, mediaId, message, new AsyncCallback<String>() {
			
			@Override
			public void onSuccess(String result) {
				// The screen is popped before the listener runs, so any reload it starts happens
				// while this fragment is already leaving the stack.
				FMediaPost.this.popFragment(CUtils.animation(R.anim.slide_out_right, R.anim.slide_in_right));
				if(mOnChangedDataListener != null) {
					mOnChangedDataListener.OnChangedData();
				}
			}
			
			// On failure the screen stays open with the typed message, and an error is shown.
			@Override
			public void onFailed(Exception e) {
				// If the fragment was detached while the request ran, getActivity returns null and
				// no dialog is shown.
				if(FMediaPost.this.getActivity() != null) {
					new AlertDialog(FMediaPost.this.getActivity(), "", "Could not post message. Please try again.").showFullscreen();
				}
			}
		});
	}
}
