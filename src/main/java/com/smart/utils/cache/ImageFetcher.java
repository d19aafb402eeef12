package com.smart.utils.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.LruCache;
import android.widget.ImageView;

import com.smart.ui.custom.RecyclingImageView;
import com.smart.utils.CHttpHelper;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads pictures from URLs into image views on worker threads and keeps the decoded bitmaps in a
 * memory cache sized as a share of the app's heap. Results are set on the main thread, and only
 * into a view still waiting for that URL.
 */
public class ImageFetcher {

	private static final String TAG = "ImageFetcher";
	private static final float DEFAULT_MEMORY_SHARE = 0.1f;

	private static final ExecutorService sExecutor = Executors.newFixedThreadPool(3);
	// The URL each view waits for; read and written on the main thread only.
	private static final Map<ImageView, String> sRequests = new WeakHashMap<ImageView, String>();

	private final LruCache<String, Bitmap> mMemoryCache;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final List<Runnable> mPausedWork = new ArrayList<Runnable>();
	private boolean mPauseWork = false;
	// Raised by closeCache, so loads started before it are dropped.
	private volatile int mGeneration = 0;

	private ImageFetcher(int cacheSize) {
		mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value.getByteCount();
			}
		};
	}

	public static ImageFetcher setupCache(Context context) {
		return setupCache(context, DEFAULT_MEMORY_SHARE);
	}

	/**
	 * memoryShare is the part of the app's maximum heap the cache may fill, e.g. 0.05f.
	 */
	public static ImageFetcher setupCache(Context context, float memoryShare) {
		return new ImageFetcher(Math.round(memoryShare * Runtime.getRuntime().maxMemory()));
	}

	/**
	 * Shows the cached picture at once; otherwise shows the view's placeholder and loads the URL
	 * in the background. An empty URL leaves the placeholder.
	 */
	public void loadImage(final String url, ImageView view) {
		if (url == null || url.length() == 0) {
			sRequests.remove(view);
			showPlaceholder(view);
			return;
		}
		Bitmap cached = mMemoryCache.get(url);
		if (cached != null) {
			sRequests.remove(view);
			view.setImageBitmap(cached);
			return;
		}
		sRequests.put(view, url);
		showPlaceholder(view);

		final WeakReference<ImageView> viewRef = new WeakReference<ImageView>(view);
		final int generation = mGeneration;
		Runnable work = new Runnable() {
			@Override
			public void run() {
				if (generation != mGeneration)
					return;
				final Bitmap bitmap = download(url);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (generation != mGeneration)
							return;
						if (bitmap != null)
							mMemoryCache.put(url, bitmap);
						ImageView target = viewRef.get();
						if (target != null && url.equals(sRequests.get(target))) {
							sRequests.remove(target);
							if (bitmap != null)
								target.setImageBitmap(bitmap);
						}
					}
				});
			}
		};
		if (mPauseWork)
			mPausedWork.add(work);
		else
			sExecutor.execute(work);
	}

	/**
	 * While paused (e.g. during a fling) new loads wait, and they start when work resumes.
	 */
	public void setPauseWork(boolean pauseWork) {
		mPauseWork = pauseWork;
		if (!pauseWork) {
			for (Runnable work : mPausedWork)
				sExecutor.execute(work);
			mPausedWork.clear();
		}
	}

	public void clearCache() {
		mMemoryCache.evictAll();
	}

	/**
	 * Bitmaps are kept in memory only, so nothing waits to be written out.
	 */
	public void flushCache() {
	}

	/**
	 * Empties the cache and drops the loads still pending; later loads start afresh.
	 */
	public void closeCache() {
		mGeneration++;
		mPausedWork.clear();
		mPauseWork = false;
		mMemoryCache.evictAll();
	}

	private static void showPlaceholder(ImageView view) {
		if (view instanceof RecyclingImageView)
			((RecyclingImageView) view).showPlaceholder();
		else
			view.setImageDrawable(null);
	}

	private static Bitmap download(String url) {
		try {
			InputStream in = new URL(CHttpHelper.backend(url)).openStream();
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			Log.w(TAG, "Cannot load " + url, e);
			return null;
		}
	}
}
