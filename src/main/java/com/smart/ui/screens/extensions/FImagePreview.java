/*
 * Previews a photo file and lets the user turn it in 90-degree steps before confirming. The
 * arguments carry the path, the source orientation in degrees and a flag passed on to the save
 * step. Once the image view is laid out, the photo is decoded to fit its width. The rotate buttons
 * only animate the view and track the angle in mRotationDegrees. Save closes the screen and hands
 * the listener the path of a rotated copy in the cache directory, or null; Cancel only closes.
 */
package com.smart.ui.screens.extensions;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.smart.church.R;
import com.smart.ui.CFragment;
import com.smart.utils.CBitmapUtils;
import com.smart.utils.CFileHelper;
import com.smart.utils.CImageParams;
import com.smart.utils.CUtils;
import com.smart.utils.extensions.CFragmentExtensions;

public class FImagePreview extends CFragment implements View.OnClickListener {
	/**
	 * Packs the values into a Bundle, which onCreate reads back, including after the fragment is
	 * recreated.
	 */
	public static FImagePreview newInstance(String photoPath, int orientation, boolean needDeleteSource) {
		FImagePreview fragment = new FImagePreview();
		Bundle args = new Bundle();
		args.putString(ARG_PATH, photoPath);
		args.putInt(ARG_ORIENTATION, orientation);
        args.putBoolean(ARG_NEED_DELETE_SOURCE, needDeleteSource);
		fragment.setArguments(args);
		return fragment;
	}

	private static final String ARG_PATH = "path";
	private static final String ARG_ORIENTATION = "orientation";
    private static final String ARG_NEED_DELETE_SOURCE = "need_delete_source";

	private ImageView mImgPhotoPreview;
	private CFragmentExtensions.OnImageConfirmListener mListener;
	
	private String mPhotoPath;
	private Bitmap mPhoto;
	private int mOrientation;
    private boolean mNeedDeleteSource;

	/**
	 * Turn the user has added on top of the source orientation; it changes by 90 per tap and stays
	 * within (-360, 360) because of the modulo in createAnimation.
	 */
	private int mRotationDegrees = 0;

	public FImagePreview() {
		
	}
	
	public void setListener(CFragmentExtensions.OnImageConfirmListener listener) {
		mListener = listener;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		if (args != null) {
			mPhotoPath = args.getString(ARG_PATH);
			mOrientation = args.getInt(ARG_ORIENTATION, 0);
            mNeedDeleteSource = args.getBoolean(ARG_NEED_DELETE_SOURCE, false);
		}
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.image_rotator_fragment, container, false);

		rootView.findViewById(R.id.btnCancel).setOnClickListener(this);
		rootView.findViewById(R.id.btnSave).setOnClickListener(this);
		rootView.findViewById(R.id.btnRotateLeft).setOnClickListener(this);
		rootView.findViewById(R.id.btnRotateRight).setOnClickListener(this);

		mImgPhotoPreview = (ImageView) rootView.findViewById(R.id.imgPreview);
		// The photo is shown once the preview has been laid out and its width is known
		ViewTreeObserver viewTreeObserver = mImgPhotoPreview.getViewTreeObserver();
		if (viewTreeObserver.isAlive()) {
			viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@SuppressLint("NewApi")
				@Override
				public void onGlobalLayout() {
					if (mImgPhotoPreview != null) {
						// Removes itself on the first layout pass so showPhoto runs once; below
						// Jelly Bean the older removeGlobalOnLayoutListener name is used because
						// the newer method is not available there.
						if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
							mImgPhotoPreview.getViewTreeObserver().removeGlobalOnLayoutListener(this);
						} else {
							mImgPhotoPreview.getViewTreeObserver().removeOnGlobalLayoutListener(this);
						}
						showPhoto(mPhotoPath);
					}
				}
			});
		}

		return rootView;
	}

	/**
	 * Detaches the bitmap before recycling it so the view never draws a recycled bitmap.
	 */
	private void clearImageView() {
		if (mImgPhotoPreview != null) {
			mImgPhotoPreview.setImageBitmap(null);
		}
		if (mPhoto != null) {
			mPhoto.recycle();
			mPhoto = null;
		}
	}
	
	private int calculateResultRotation() {
		// Java's % keeps the sign: a source of 90 with three right turns gives (270 + 90) % 360 =
		// 0, and a source of 0 with one left turn gives -90.
		return (mRotationDegrees + mOrientation) % 360;
	}
	
	private String savePhotoPreview() {
		Activity activity = getActivity();
		if (activity != null) {
			// Each save writes to the same fixed file in the app cache directory; null comes back
			// when there is no activity or the helper reports failure.
			String outputPath = CFileHelper.getCacheDir(activity).getAbsolutePath() + "/DCIM_TMP.JPEG";
			if (CBitmapUtils.prepareAndSaveImage(mPhotoPath, outputPath, CImageParams.DEFAULT_IMAGE_CACHE_SIZE, calculateResultRotation(), mNeedDeleteSource)) {
				return outputPath;
			}
		}
		return null;
	}
	
	private boolean isSourceInLandscapeOrientation() {
		// Only 0, 180 and -180 count as landscape; any other value, such as 90 or 270, takes the
		// turned branch in calculateImageViewParams.
		return (mOrientation == 0 || mOrientation == 180 || mOrientation == -180);
	};
	
	private CImageParams.Size calculateImageViewParams(String imagePath) {
		BitmapFactory.Options bmOptions = new BitmapFactory.Options();
		// Reads only the header for the pixel size, so no bitmap is allocated here.
		bmOptions.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(imagePath, bmOptions);

		int photoW = bmOptions.outWidth;
		int photoH = bmOptions.outHeight;

		int targetW;
		int targetH;

		// For a 1080-pixel-wide view, a 4000x3000 photo at orientation 0 gets 1080x810; at
		// orientation 90 it gets height 1080 and width 4000*1080/3000 = 1440, and the view is
		// resized to match (integer division truncates).
		if (photoW > photoH) {
			if (isSourceInLandscapeOrientation()) {
				targetW = mImgPhotoPreview.getWidth();
				targetH = (photoH * targetW) / photoW;
			} else {
				targetH = mImgPhotoPreview.getWidth();
				targetW = (photoW * targetH) / photoH;
				
				FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mImgPhotoPreview.getLayoutParams();
				lp.width = targetW;
				lp.height = targetH;
				mImgPhotoPreview.setLayoutParams(lp);
			}
			
		} else {
			// Portrait or square photos use the view width as their height: a 3000x4000 photo gets
			// 810x1080, and the view is resized to that.
			targetH = mImgPhotoPreview.getWidth();
			targetW = (photoW * targetH) / photoH;
			
			FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mImgPhotoPreview.getLayoutParams();
			lp.width = targetW;
			lp.height = targetH;
			mImgPhotoPreview.setLayoutParams(lp);
		}
		
		return new CImageParams.Size(targetW, targetH);
	}
	
	private void showPhoto(String photoPath) {
		Activity activity = getActivity();
		if (activity != null) {
			CImageParams params = new CImageParams(calculateImageViewParams(photoPath));
			// The decoded bitmap is kept in mPhoto so clearImageView can recycle it later.
			mPhoto = CBitmapUtils.openThumbnailBitmap(activity, mPhotoPath, mOrientation, params);
			mImgPhotoPreview.setImageBitmap(mPhoto);
		}
	}

	
	
	private void close() {
		clearImageView();
		popFragment(CUtils.animation(R.anim.slide_out_right, R.anim.slide_in_right));
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnCancel:
			close();
			break;
		case R.id.btnSave:
			// Closing first recycles the preview bitmap; saving still works because it reads the
			// file at mPhotoPath.
			close();
			if (mListener != null) {
				mListener.onImageConfirm(savePhotoPreview());
			}
			break;
		
		case R.id.btnRotateLeft:
			// Only the view is animated; the bitmap is not rotated, and the stored angle is
			// applied when saving.
			mImgPhotoPreview.startAnimation(createAnimation(mRotationDegrees - 90));
			break;
		case R.id.btnRotateRight:
			mImgPhotoPreview.startAnimation(createAnimation(mRotationDegrees + 90));
			break;
		}
	}
	
	private Animation createAnimation(int toDergees) {
		// Pivots on the view's center and starts from the angle reached by the previous tap.
		RotateAnimation rotate = new RotateAnimation(mRotationDegrees, toDergees,
	            Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		
		rotate.setDuration(250);
		rotate.setFillEnabled(true);
		// Fill-after keeps the view at the end angle, since nothing else rotates it.
		rotate.setFillAfter(true);
		
		// Updated only after the animation is built so that it starts from the old angle; 270 + 90
		// wraps to 0.
		mRotationDegrees = toDergees % 360;
		
		return rotate;
	}

}
