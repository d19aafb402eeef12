/*
 * Lets the user write a message for a give's need and post it. The caller supplies the profile and
 * the give through setUserProfile. Pressing Done hides the keyboard and checks that the text is
 * not empty. It then sends the church id, the need's id and the text through the user service's
 * createPostAsync. A successful post closes the screen and then notifies the change listener.
 */
package com.smart.ui.screens.give;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.smart.church.R;
import com.smart.data.CGive;
import com.smart.data.CUserProfile;
import com.smart.ui.CFragment;
import com.smart.ui.UINavigation;
import com.smart.ui.dialogs.AlertDialog;
import com.smart.ui.screens.wall.IOnChangedDataListener;
import com.smart.utils.CUtils;
import com.smart.utils.tasks.AsyncCallback;

public class FGivePost extends CFragment {
	private EditText mEditPostText;
	
	private CUserProfile mUserProfile = null;
	private CGive mGive = null;
	private IOnChangedDataListener mOnChangedDataListener = null;
	
	public void setOnChangedDataListener(IOnChangedDataListener onChangedDataListener) {
		mOnChangedDataListener = onChangedDataListener;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.give_post, container, false);
		
		mEditPostText = (EditText)v.findViewById(R.id.editPostText);
		
		UINavigation navigation = (UINavigation) v.findViewById(R.id.navigation);
		navigation.setNavigationListener(new UINavigation.INavigationListener() {
			@Override
			public void onItemClick(UINavigation navigation, View v) {
				int id = v.getId();
				if (id == R.id.btnBack) {
					// The keyboard is hidden before leaving, so it does not stay open over the
					// previous screen.
					hideSoftKeyboard();
					popFragment(CUtils.animation(R.anim.slide_out_right, R.anim.slide_in_right));
				} else if (id == R.id.btnDone) {
					hideSoftKeyboard();
					
					if (isValid()) {
						// Profile, give and need are read without null checks, so setUserProfile
						// must have been called with all of them present; the need's id goes in as
						// the eventId argument.
						createPost(mUserProfile.getChurchId(), mGive.getNeed().getId(), mEditPostText.getText().toString());
					} else {
						new AlertDialog(getActivity(), "", "Please enter message to post.").showFullscreen();
					}
				}
			}
		});
		
		// The back button keeps its default title unless getBackText returns a value.
		if (getBackText() != null) {
			navigation.setBackTitle(getBackText());
		}
		
		return v;
	}
	
	private boolean isValid() {
		// The post is accepted only when CUtils.isEmpty reports the text field as not empty.
		return !CUtils.isEmpty(mEditPostText);
	}
	
	public void setUserProfile(CUserProfile profile, CGive give) {
		mUserProfile = profile;
		mGive = give;
	}
	
	private void createPost(int churchId, int eventId, String message) {
		AsyncCallback<String> callback = new AsyncCallback<String>() {
			@Override
			public void onSuccess(String result) {
				// The screen closes before the listener is notified, so any refresh the listener
				// triggers runs on the screen underneath.
				popFragment(CUtils.animation(R.anim.slide_out_right, R.anim.slide_in_right));
				
				if (mOnChangedDataListener != null) {
					mOnChangedDataListener.OnChangedData();
				}
			}

			@Override
			public void onFailed(Exception ex) {
				// A failure keeps the screen open and shows an error, so the message can be retried.
				if (getActivity() != null) {
					new AlertDialog(getActivity(), "", "Unable to post message. Please try again.").showFullscreen();
				}
			}
		};

		getUserService().createPostAsync(churchId, eventId, message, callback);
	}

}
