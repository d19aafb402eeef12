/*
 * Creates thumbnails off the main thread: execute stores the listener and starts the task,
 * doInBackground writes cache_ files into the app files directory through
 * CBitmapUtils.createThumbnail, and onPostExecute hands the same array to onFinishedResizeImages
 * on the main thread.
 */
package com.smart.utils;

import android.os.AsyncTask;

import com.smart.church.CApp;

public class CResizeImages extends AsyncTask<CImageParams[], Void, CImageParams[]> {
	public interface CResizeImageListener{
		void onCompleteResizeImage(CImageParams params);
		void onFailedResizeImage(CImageParams params);
		void onFinishedResizeImages(CImageParams[] params);
	}
	
	private CResizeImageListener _listener = null;
	
	/**
	 * The listener is stored before the task starts because onPostExecute reads it; the array is
	 * wrapped as the single varargs element.
	 */
	public void execute(CImageParams[] params, CResizeImageListener listener){
		_listener = listener;
		super.execute(new CImageParams[][]{params});
	}
	
	@Override
	protected CImageParams[] doInBackground(CImageParams[]... params) {
		CImageParams[] result = params[0];
		if(result != null){
			String imagesFolder = CApp.getInstance().getFilesDir().getAbsolutePath();
			CBitmapUtils.createThumbnail(imagesFolder, result);
		}
		
		// Returns the input array whatever the outcome of the thumbnail step.
		return params[0];
	}

	@Override
	protected void onPostExecute(CImageParams[] result) {
		if(_listener != null){
			_listener.onFinishedResizeImages(result);
		}
		super.onPostExecute(result);
	}

}
