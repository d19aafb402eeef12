/*
 * Decodes image files at reduced resolution, center-crops them to a requested size, optionally
 * rotates them and writes them out as PNG; it also snapshots views into bitmaps and builds file
 * paths under the app's files directory. The public entry points first decode only the image
 * bounds into a BitmapFactory.Options, and the private workers reuse that same Options object to
 * pick inSampleSize, decode the pixels, crop with scaleCenterCrop, rotate with rotateBitmap,
 * compress and recycle. Thumbnails sit beside their source images with a "cache_" prefix, the same
 * naming getThumbnailPath produces.
 */
package com.smart.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.smart.utils.CImageParams.Size;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public final class CBitmapUtils {
	private CBitmapUtils(){	
	}
	
	/**
	 * Captures the view through its drawing cache by turning caching on and the cache background
	 * to 0 for the capture, then restoring both settings after the copy; returns null when the
	 * view yields no cache.
	 */
	public static final Bitmap getBitmapByView(View view) {
	    view.clearFocus();
	    view.setPressed(false);   

	    // Saved so the caller's caching setting can be put back once the snapshot is copied.
	    boolean willNotCache = view.willNotCacheDrawing();
	    view.setWillNotCacheDrawing(false);   
	    
	    int color = view.getDrawingCacheBackgroundColor();
	    view.setDrawingCacheBackgroundColor(0);
	    
	    // A cache drawn earlier with a non-zero background would still carry that colour, so it is
	    // destroyed and rebuilt with the zero background just set.
	    if (color != 0) {
	        view.destroyDrawingCache();
	    }
	    view.setDrawingCacheEnabled(true);

	    // A view with no parent has never been measured or laid out, so its cache would have no
	    // size; measuring with UNSPECIFIED lets it take its natural wrap-content size, and laying
	    // it out at the origin gives the cache those dimensions.
	    if (view.getParent() == null) {
	    	view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	    	view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
	        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
	    }

	    
	    Bitmap cacheBitmap = view.getDrawingCache();
	    Bitmap bitmap = null;
	    if (cacheBitmap == null) {  
	    	view.setDrawingCacheEnabled(false);
	    	Log.e("CBitmapUtils", "failed getBitmapByView(" + view + ")", new RuntimeException());
	    } else {   
	    	// The cache bitmap belongs to the view and is discarded when caching is switched off
	    	// on the next line, so an independent copy is returned.
	    	bitmap = Bitmap.createBitmap(cacheBitmap);
	    	view.setDrawingCacheEnabled(false);

	    	view.setWillNotCacheDrawing(willNotCache);
	    	view.setDrawingCacheBackgroundColor(color);
	    }
	    return bitmap;
	}

	/**
	 * Result is false only when the destination file cannot be opened or written; an undecodable
	 * source leaves it true. The source is deleted when requested, whether or not the save
	 * succeeded.
	 */
	public static final boolean prepareAndSaveImage(String sourceImage, String destImage, Size size, int rotation, boolean deleteSource){
		boolean result = true;
		BitmapFactory.Options options = new BitmapFactory.Options();
		// A bounds-only decode fills outWidth and outHeight without allocating pixels;
		// calculateInSampleSize reads these in the worker.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(sourceImage, options);

		if(!resizeAndSaveThumbnail(sourceImage, destImage, size, rotation, options)){
			result = false;
		}

		if(deleteSource){
			File f = new File(sourceImage);
			if(f.exists()){
				f.delete();
			}
		}

		return result;
	}

	/**
	 * Same pipeline as prepareAndSaveImage with rotation 0 and the source kept.
	 */
	public static final boolean resizeAndSaveImage(String sourceImage, String destImage, Size size){
		boolean result = true;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(sourceImage, options);

		if(!resizeAndSaveThumbnail(sourceImage, destImage, size, 0, options)){
			result = false;
		}

		return result;
	}
	
	/**
	 * One Options object serves the whole batch, so inJustDecodeBounds is reset to true on every
	 * pass because the worker leaves it false. A failing image sets the result to false but the
	 * remaining images are still processed; images must not be null.
	 */
	public static final boolean createThumbnail(String fromDir, CImageParams[] images){
		boolean result = true;
		BitmapFactory.Options options = new BitmapFactory.Options();
		for (CImageParams imageParams : images) {
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(fromDir + "/" + imageParams.getName(), options);

			if(!createThumbnail(fromDir, imageParams, options)){
				result = false;
			}
		}

		return result;
	}
	
	public static final boolean createThumbnail(String fromDir, CImageParams image){
		boolean result = true;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(fromDir + "/" + image.getName(), options);

		if(!createThumbnail(fromDir, image, options)){
			result = false;
		}

		return result;
	}

	/**
	 * Sampling targets twice the requested size so the decoded bitmap keeps detail for the final
	 * crop. Example: a 4000x3000 source at size 260x260 gives targets 520x520, ratios
	 * round(5.77)=6 and round(7.69)=8, inSampleSize 6, which the decoder rounds down to the power
	 * of two 4, decoding 1000x750.
	 */
	private static final boolean resizeAndSaveThumbnail(String sourceImage, String destImage, Size size, int rotation, BitmapFactory.Options options){
		boolean result = true;
		int reqWidth = size.getWidth();
		int reqHeight = size.getHeight();		
		options.inJustDecodeBounds = false;
		options.inSampleSize = calculateInSampleSize(options, reqWidth * 2, reqHeight * 2);
		Bitmap src = BitmapFactory.decodeFile(sourceImage, options);
		if (src != null) {
			Bitmap dst = scaleCenterCrop(src, reqWidth, reqHeight);
			// rotateBitmap recycles the cropped bitmap when it rotates, so from here dst is either
			// the same crop or a new rotated bitmap.
			dst = rotateBitmap(dst, size, rotation);
			if(dst != null){
				try (FileOutputStream out = new FileOutputStream(destImage)) {
					// PNG is lossless, so the quality value 90 has no effect on the output.
					dst.compress(Bitmap.CompressFormat.PNG, 90, out);
					out.flush();
				} catch (IOException e) {
					result = false;
				}
				
			}
			// src and dst are separate bitmaps because scaleCenterCrop always allocates a new one,
			// so recycling both frees two buffers.
			if(dst != null){
				dst.recycle();
			}
		}
		if(src != null){
			src.recycle();
		}

		return result;		
	}

	/**
	 * Writes to fromDir/cache_<name> without rotation; when fromDir is the app files directory
	 * this is exactly the path getThumbnailPath(ctx, name) returns.
	 */
	private static final boolean createThumbnail(String fromDir, CImageParams image, BitmapFactory.Options options){
		boolean result = true;
		int reqWidth = image.getNewImageSize().getWidth();
		int reqHeight = image.getNewImageSize().getHeight();		
		options.inJustDecodeBounds = false;
		options.inSampleSize = calculateInSampleSize(options, reqWidth * 2, reqHeight * 2);
		Bitmap src = BitmapFactory.decodeFile(fromDir + "/" + image.getName(), options);
		if (src != null) {
			Bitmap dst = scaleCenterCrop(src, reqWidth, reqHeight);
			if(dst != null){
				try (FileOutputStream out = new FileOutputStream(fromDir + "/cache_" + image.getName())) {
					dst.compress(Bitmap.CompressFormat.PNG, 90, out);
					out.flush();
				} catch (IOException e) {
					result = false;
				}
				
			}
			if(dst != null){
				dst.recycle();
			}
		}
		if(src != null){
			src.recycle();
		}

		return result;		
	}

	/**
	 * @param src 		- The Bitmap.
	 * @param w			- Width of the desired bitmap
	 * @param h			- Height of the desired Bitmap
	 * 
	 * @return A scaled version of "src" maintaining aspect ratio and scaled
	 * to exactly fit "w" x "h". Areas of the image outside of "w" x "h" 
	 * will be clipped.
	 */
	public final static Bitmap scaleCenterCrop(Bitmap src, int w, int h) {
		// Get the source image's dimensions
		int srcWidth = src.getWidth();
		int srcHeight = src.getHeight();

		// Compute the scaling factors to fit the new height and width
		// respectively.
		// To cover the final image, the final scaling will be the bigger 
		// of these two.
		float xScale = (float) w / srcWidth;
		float yScale = (float) h / srcHeight;
		float scale = Math.max(xScale, yScale);

		//get the resulting size after scaling
		float scaledWidth = scale * srcWidth;
		float scaledHeight = scale * srcHeight;

		// Figure out the starting coordinates for the center of the image.
		// (Will be negative in order to center the image in the clipped region)
		float left = (w - scaledWidth) / 2;
		// Example: a 1000x750 source cropped to 260x260 gives xScale 0.26 and yScale 0.347, so
		// scale is 0.347, the scaled size is about 347x260, and left is about -43, so 43 pixels
		// are clipped on each side while top stays 0.
		float top = (h - scaledHeight) / 2;

		//The target rectangle for the new, scaled version of the source bitmap
		RectF targetRect = new RectF(left, top, left + scaledWidth, top + scaledHeight);

		// Finally, we create a new bitmap of the specified size and draw our new,
		// scaled bitmap onto it.
		Bitmap dest = Bitmap.createBitmap(w, h, src.getConfig());
		Canvas canvas = new Canvas(dest);
		canvas.drawBitmap(src, null, targetRect, null);

		return dest;
	}
	
	/**
	 * Returns 1 when the image already fits inside the requested size, otherwise the smaller of
	 * the two rounded ratios, so that the tighter axis stays near the requested size. A failed
	 * bounds decode leaves the out dimensions at -1 and also yields 1.
	 */
	private static final int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		int result = 1;
		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;

		if (height > reqHeight || width > reqWidth) {

			// Calculate ratios of height and width to requested height and width
			final int heightRatio = Math.round((float) height / (float) reqHeight);
			final int widthRatio = Math.round((float) width / (float) reqWidth);

			// Choose the smallest ratio as inSampleSize value
			result = heightRatio < widthRatio ? heightRatio : widthRatio;
		}

		return result;
	}
 
	/**
	 * Rotation 0 returns src unchanged, even when it is null. Otherwise the region (0, 0, size) is
	 * copied through a rotation matrix and src is recycled. In every caller src is the crop made
	 * by scaleCenterCrop at exactly that size, so the region covers the whole bitmap.
	 */
	private static final Bitmap rotateBitmap(Bitmap src, Size size, int rotation) {
		if(rotation != 0){
			Matrix matrix = new Matrix();
			matrix.postRotate(rotation);
			if(src != null){
				Bitmap result = Bitmap.createBitmap(src, 0, 0, size.getWidth(), size.getHeight(), matrix, true);
				src.recycle();

				return result;
			}
			return null;
		}
		
		return src;
	}
	
	/**
	 * Builds the thumbnail in memory instead of on disk, and samples against the requested size
	 * itself rather than twice it as the file-writing workers do. Returns null when the file
	 * cannot be decoded.
	 */
	public static final Bitmap openThumbnailBitmap(Context ctx, String imagePath, int rotation, CImageParams params){
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(imagePath, options);
		
		int reqWidth = params.getNewImageSize().getWidth();
		int reqHeight = params.getNewImageSize().getHeight();
		options.inJustDecodeBounds = false;
		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
		Bitmap src = BitmapFactory.decodeFile(imagePath, options);
		Bitmap dst = src != null ? scaleCenterCrop(src, reqWidth, reqHeight) : null;
		if(src != null){
			src.recycle();
		}
		dst = rotateBitmap(dst, params.getNewImageSize(), rotation);
		return dst;
	}
	
	/**
	 * Queues the single image at the default 260x260 cache size with corner radius 0; the listener
	 * is told when the background task finishes.
	 */
	public static final void createThumbnailAsync(String imagePath, CResizeImages.CResizeImageListener listener){
		CResizeImages resize = new CResizeImages();
		resize.execute(new CImageParams[]{new CImageParams(imagePath, CImageParams.DEFAULT_IMAGE_CACHE_SIZE, 0)}, listener);
	}

	/**
	 * BitmapFactory.decodeFile returns null when the file is missing or cannot be decoded.
	 */
	public static final Bitmap getBitmap(Context ctx, String image){
		String imagePath = getImagePath(ctx, image);
	
		return BitmapFactory.decodeFile(imagePath);
	}
	
	public static final Bitmap getThumbnailBitmap(Context ctx, String image){
		String imagePath = getThumbnailPath(ctx, image);
	
		return BitmapFactory.decodeFile(imagePath);
	}

	/**
	 * Both path helpers resolve to the same files directory; a thumbnail is told apart from its
	 * source only by the "cache_" prefix added below.
	 */
	public static final String getThumbnailPath(Context ctx){
		return ctx.getFilesDir().getAbsolutePath();
	}

	public static final String getImagePath(Context ctx){
		return ctx.getFilesDir().getAbsolutePath();
	}
	
	public static final String getThumbnailPath(Context ctx, String image){
		return getThumbnailPath(ctx) + "/cache_" + image;
	}

	public static final String getImagePath(Context ctx, String image){
		return getImagePath(ctx) + "/" + image;
	}
}
