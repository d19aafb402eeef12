/*
 * Shows the profile of the user handed to setUser: photo, two-line name and email, with a link to
 * the password-reset screen. Picking a photo goes through CFragmentExtensions.photoFrom, and
 * onActivityResult receives the confirmed path through processPhoto. The path is previewed and the
 * _needUpdate flag is set. Save uploads that photo through UserService if the flag is set, or else
 * just closes the screen. onDetach deletes the temporary camera file when the flag is set and
 * closes the image cache opened in onCreateView.
 */
package com.smart.ui.screens.user;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.google.inject.Inject;
import com.smart.church.R;
import com.smart.data.CUser;
import com.smart.services.UserService;
import com.smart.ui.CFragment;
import com.smart.ui.UINavigation;
import com.smart.ui.custom.RecyclingImageView;
import com.smart.ui.dialogs.AlertDialog;
import com.smart.utils.CFileHelper;
import com.smart.utils.CUtils;
import com.smart.utils.cache.ImageFetcher;
import com.smart.utils.extensions.CFragmentExtensions;
import com.smart.utils.tasks.AsyncCallback;

public class FUserAccount extends CFragment {

	private RecyclingImageView mImgPhoto;
	private TextView mTxtName;
	private TextView mTxtEmail;
	private TextView mTxtChangePassword;
	
	/**
	 * Set through setUser and read without a null check in onCreateView, so setUser must be called
	 * before the view is created.
	 */
	private CUser mUser = null;
	private ImageFetcher mImageFetcher = null;
	/**
	 * Path of the last confirmed photo; only meaningful while _needUpdate is true.
	 */
	private String mImagePath = null;
	/**
	 * True only after a non-empty photo path was confirmed; it decides both whether Save uploads
	 * and whether onDetach removes the temporary camera file.
	 */
	private boolean _needUpdate = false;
	
	/**
	 * Lets the anonymous listeners below pass the fragment itself, since inside them this is the
	 * listener.
	 */
	private final FUserAccount self = this;
		
	@Inject
	private UserService mUserService;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.user, container, false);
		
		// The cache opened here is closed in onDetach.
		mImageFetcher = ImageFetcher.setupCache(getActivity(), 0.05f);

		UINavigation navigation = (UINavigation)v.findViewById(R.id.navigation);
		navigation.setNavigationListener(new UINavigation.INavigationListener() {
			@Override
			public void onItemClick(UINavigation navigation, View v) {
				int id = v.getId();
				if (id == R.id.btnCancel) {
					popFragment(CUtils.animation(R.anim.slide_top_to_bottom, R.anim.slide_out_to_bottom));
				} else if (id == R.id.btnAddPhoto) {
					// The chosen image comes back later through onActivityResult.
					CFragmentExtensions.photoFrom(self, false);
				}
			}
		});
		
		mImgPhoto = (RecyclingImageView)v.findViewById(R.id.imgUser);
		mTxtName = (TextView)v.findViewById(R.id.txtName);
		mTxtEmail = (TextView)v.findViewById(R.id.txtEmail);
		mTxtChangePassword = (TextView)v.findViewById(R.id.txtChangePassword);
		
		// The placeholder is set before the load starts, so the view has an image while the URL is
		// fetched.
		mImgPhoto.setPlaceholderImageRes(R.drawable.default_profile_avatar);
		mImageFetcher.loadImage(mUser.getImageUrl(), mImgPhoto);
		
		mTxtName.setText(mUser.getFirstName() + "\n" + mUser.getLastName());
		mTxtEmail.setText(mUser.getEmail());

		String html = "Tab <font color='#8ebc00'>here</font> to change your password";
		
		mTxtChangePassword.setText(Html.fromHtml(html), TextView.BufferType.SPANNABLE);
				
		Button btnSave = (Button)v.findViewById(R.id.btnSave);
		
		btnSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without a newly confirmed photo Save only closes the screen; the upload branch
				// keeps the screen open and reports through a dialog.
				if (_needUpdate) {
					uploadPhoto(mImagePath);
				} else {
					popFragment();
				}
			}
		});
		
		mTxtChangePassword.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				pushFragment(new FForgotPassword(), CUtils.animation(R.anim.slide_in_left, R.anim.slide_out_left));
			}
		});
		
		return v;
	}
	
	public void setUser(CUser user) {
		mUser = user;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		CFragmentExtensions.processPhoto(self, requestCode, resultCode, data, new CFragmentExtensions.OnImageConfirmListener() {
			@Override
			public void onImageConfirm(String photoPath) {
				
				// An empty path clears the flag, so a later Save will not upload an earlier
				// mImagePath even though the field still holds it.
				_needUpdate = !CUtils.isEmpty(photoPath);
				
				if (_needUpdate) {
					// The picked file is decoded locally for an immediate preview; the server copy
					// is only changed on Save.
					mImgPhoto.setImageBitmap(BitmapFactory.decodeFile(photoPath));
					mImagePath = photoPath;
				}
			}
		});
		
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private void uploadPhoto(String path) {
		mUserService.setPhotoAsync(mUser, path, new AsyncCallback<Void>() {
			@Override
			public void onSuccess(Void result) {
				
				new AlertDialog(getActivity(), "", getResources().getString(R.string.profile_successfully_updated)).showFullscreen();
			}
			@Override
			public void onFailed(Exception e) {
				CUtils.processError(getActivity(), e, false);
			}
		});
	}
	
	@Override
	public void onDetach() {
		
		// Remove the temporary camera file when a new photo was picked
		if (_needUpdate) {
			CFileHelper.deleteFile(CFileHelper.getCacheDir(getActivity()).getAbsoluteFile() + "/DCIM_RAW.JPEG");
			// Reset so a second detach does not try the deletion again.
			_needUpdate = false;
		}
		
		if (mImageFetcher != null) {
			mImageFetcher.closeCache();
		}
		super.onDetach();
	}

}
