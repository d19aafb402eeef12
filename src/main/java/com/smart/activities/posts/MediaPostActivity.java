/*
 * Lets the user write a text post on one media item of one church and sends it through the
 * injected media service. onCreate sets up the navigation bar, reads the church and media ids from
 * the launching intent, and finishes at once if the extras or either key is absent. On Done the
 * keyboard is hidden and the text is validated, then createPost runs asynchronously. Success
 * reports RESULT_OK and closes, while failure shows an alert and leaves the screen as it was.
 */
package com.smart.activities.posts;

import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.google.inject.Inject;
import com.smart.church.R;
import com.smart.services.MediaService;
import com.smart.ui.UINavigation;
import com.smart.ui.dialogs.AlertDialog;
import com.smart.utils.CUtils;
import com.smart.utils.tasks.AsyncCallback;

import roboguice.activity.RoboFragmentActivity;

public class MediaPostActivity extends RoboFragmentActivity {
	private int mChurchId;
	private int mMediaId;
	@Inject private MediaService mMediaService;
	private EditText mEditPostText;
	
	@Override  
    protected void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.media_post);
        
        UINavigation navigation = (UINavigation)findViewById(R.id.navigation);
        // Only the two button ids are handled; clicks from any other view in the navigation bar
        // are ignored.
        navigation.setNavigationListener(new UINavigation.INavigationListener() {
			@Override
			public void onItemClick(UINavigation navigation, View v) {
				int id = v.getId();
				if(id == R.id.btnBack) { 
					finish(); 
				}
				else if(id == R.id.btnDone) {
					hideSoftKeyboard();
					if(isValid())
						createPost(mChurchId, mMediaId, mEditPostText.getText().toString());
					else
						new AlertDialog(MediaPostActivity.this, "", "Please enter message to post.").showFullscreen();
				}
			}
		}); 
        
        mEditPostText = (EditText)findViewById(R.id.editPostText);
        
        if(getIntent() == null || getIntent().getExtras() == null) {
        	finish();
        	return;
        }
        
        Bundle bundle = getIntent().getExtras();
        
        // Both keys are required: a missing one would make getInt return 0 and post against id 0.
        if(!bundle.containsKey("churchId") || !bundle.containsKey("mediaId")) {
        	finish();
        	return;
        }
        mMediaId = bundle.getInt("mediaId");
        mChurchId = bundle.getInt("churchId");
        
        navigation.setBackTitle("Back");
    }
	
	private boolean isValid() {
		return !CUtils.isEmpty(mEditPostText);
	}
	
	private void createPost(int churchId, int mediaId, final String message) {
		mMediaService.createPostAsync(churchId, mediaId, message, new AsyncCallback<String>() {
			@Override public void onSuccess(String t) {
				setResult(RESULT_OK);
				finish();
			}
			// The activity is not finished here, so the user keeps the text and can press Done
			// again.
			@Override public void onFailed(Exception e) {
				new AlertDialog(MediaPostActivity.this, "", "Could not post message. Please try again.").showFullscreen();
			}
		});
	}
	
	/**
	 * The window token comes from the focused view, so the call is skipped when nothing has focus.
	 */
	public void hideSoftKeyboard() {
	    if(getCurrentFocus()!=null) {
	        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
	        inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
	    }
	}
}
