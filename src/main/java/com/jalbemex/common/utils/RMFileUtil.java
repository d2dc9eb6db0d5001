/*
 * Static helpers for the map's files under external storage: per-purpose directories, existence
 * checks, appending bytes, listing and deleting. Errors are not passed to callers: write failures
 * are printed and delete results are dropped.
 */
package com.jalbemex.common.utils;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;

/**
 * 地图组件的文件目录与读写. 目录在外部存储的rtmap目录下, 以"/"结尾.
 */
public class RMFileUtil {

	private static String getDir(String name) {
		// Creates the directory on every call, ignoring failure, and ends the result with a slash
		// so callers append a file name directly.
		File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/rtmap/" + name);
		dir.mkdirs();
		return dir.getAbsolutePath() + "/";
	}

	/**
	 * 地图数据目录
	 */
	public static String getMapDataDir() {
		return getDir("mdata");
	}

	/**
	 * 定位记录目录
	 */
	public static String getRecordDir() {
		return getDir("record");
	}

	/**
	 * 错误记录目录
	 */
	public static String getLibsDir() {
		return getDir("libs");
	}

	public static boolean checkFile(String file) {
		return new File(file).exists();
	}

	/**
	 * 把data的前len个字节追加到文件末尾.
	 */
	public static void fstream(String file, byte[] data, int len) {
		FileOutputStream out = null;
		try {
			// Append mode: repeated calls add to the end, and the file is created if absent; len
			// must not exceed data.length.
			out = new FileOutputStream(file, true);
			out.write(data, 0, len);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * 目录下符合过滤条件的文件名(不含路径); 目录不可读时为null.
	 */
	public static String[] listFiles(String dir, FilenameFilter filter) {
		return new File(dir).list(filter);
	}

	public static void deleteFile(String file) {
		new File(file).delete();
	}
}
