package com.smart.utils;

import android.content.Context;

import java.io.File;

/**
 * Where the photo screens keep their working files (Config.TEMP_FILE_NAME, Config.RAW_FILE_NAME
 * and the gallery thumbnails), and their removal.
 */
public final class CFileHelper {
	private CFileHelper(){
	}

	/**
	 * The app's private cache directory.
	 */
	public static File getCacheDir(Context context) {
		return context.getCacheDir();
	}

	/**
	 * Returns true when the file existed and was removed.
	 */
	public static boolean deleteFile(String path) {
		File file = new File(path);
		return file.exists() && file.delete();
	}
}
