/*
 * Returns a named subdirectory of the app's cache folder, creating it when needed.
 */
package com.privomex.gangwanapp.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * 磁盘缓存目录
 */
public class FileUtil {

	/** 外部存储可用时取外部cache下的子目录，否则取内部cache下的；建不成时返回null */
	public static File getDiskCacheDir(Context context, String uniqueName) {
		File cacheDir = null;
		// The external cache is tried only when storage is mounted; it can still be null, and then
		// the internal cache is used.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
			cacheDir = context.getExternalCacheDir();
		if (cacheDir == null)
			cacheDir = context.getCacheDir();
		if (cacheDir == null)
			return null;
		File dir = new File(cacheDir, uniqueName);
		// Null when the directory is missing and cannot be created, so callers must check for it.
		if (!dir.exists() && !dir.mkdirs())
			return null;
		return dir;
	}
}
