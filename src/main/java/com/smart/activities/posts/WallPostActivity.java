/*
 * Edits the text of an existing wall post of one church through the injected wall service.
 * onCreate requires the church and wall ids in the launching intent, finishing otherwise, and
 * prefills the editor from the optional "message" extra. Done hides the keyboard, validates the
 * text and calls editPost. On success the new text goes back to the caller in the result intent
 * under "message"; on failure the error is passed to CUtils.processError and the screen stays
 * open.
 */
package com.smart.activities.posts;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.google.inject.Inject;
import com.smart.church.R;
import com.smart.services.WallService;
import com.smart.ui.UINavigation;
import com.smart.ui.dialogs.AlertDialog;
import com.smart.utils.CUtils;
import com.smart.utils.tasks.AsyncCallback;

import roboguice.activity.RoboFragmentActivity;

public class WallPostActivity extends RoboFragmentActivity {
	private int mChurchId;
	private int mWallId;
	@Inject private WallService mWallService;
	private EditText mEditPostText;
	
	@Override  
    protected void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.wall_post);
        
        UINavigation navigation = (UINavigation)findViewById(R.id.navigation);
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
						editPost(mChurchId, mWallId, mEditPostText.getText().toString());
					else
						new AlertDialog(WallPostActivity.this, "", "Please enter message to post.").showFullscreen();
				}
			}
		}); 
        
        mEditPostText = (EditText)findViewById(R.id.editPostText);
        
        if(getIntent() == null || getIntent().getExtras() == null) {
        	finish();
        	return;
        }
        
        Bundle bundle = getIntent().getExtras();
        
        // The ids are mandatory, because getInt yields 0 for an absent key.
        if(!bundle.containsKey("churchId") || !bundle.containsKey("wallId")) {
        	finish();
        	return;
        }
        mWallId = bundle.getInt("wallId");
        mChurchId = bundle.getInt("churchId");
        
        // Unlike the ids, the current text is optional and is not checked before use.
        mEditPostText.setText(bundle.getString("message"));
        navigation.setBackTitle("Back");
    }
	
	private boolean isValid() {
		return !CUtils.isEmpty(mEditPostText);
	}
	
	private void editPost(int churchId, int wallId, final String message) {
		// The message is captured as a final parameter and not re-read from the field, so the
		// result carries exactly the text that was sent even if the field changed while the
		// request ran.
		mWallService.editPostAsync(churchId, wallId, message, new AsyncCallback<String>() {
			@Override public void onSuccess(String t) {
				Intent i = new Intent();
				// The caller reads the edited text back under the same "message" key it used to
				// pass the original in.
				i.putExtra("message", message);
				setResult(RESULT_OK, i);
				finish();
			}
			@Override public void onFailed(Exception e) {
				CUtils.processError(WallPostActivity.this, e, false);
			}
		});
	}
	
	/**
	 * Needs a focused view for its window token; does nothing when there is none.
	 */
	public void hideSoftKeyboard() {
	    if(getCurrentFocus()!=null) {
	        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
	        inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
	    }
	}
}
