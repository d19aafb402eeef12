/*
 * Shows a photo decoded directly from a file path.
 */
package com.smart.ui.cells;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.smart.church.R;
import com.smart.data.CMedia;

public class UIPhotoCell extends FrameLayout{

	private ImageView mImgPhoto;
	
	public UIPhotoCell(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected void onFinishInflate() {
		mImgPhoto = (ImageView)findViewById(R.id.imgPhoto);
		
		super.onFinishInflate();
	}
	
	
	public void show(CMedia media, final String fileStorageReference){
		// Decoding runs synchronously on the calling thread; if the file cannot be decoded,
		// decodeFile returns null and the image is cleared.
		mImgPhoto.setImageBitmap(BitmapFactory.decodeFile(fileStorageReference));
	}
	
	
	
}
