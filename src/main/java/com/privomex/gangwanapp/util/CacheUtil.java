/*
 * Measures and deletes the app's on-device storage: cache directories, databases, shared
 * preferences, the files directory and any given paths. Every deletion goes through
 * deleteRecursively, which removes a tree depth-first and stops at the first entry it cannot
 * delete. Size reporting walks a tree with getFolderSize and turns the byte total into a short
 * label with formatFileSize. External storage is read or cleared only when its state reports
 * mounted.
 */
package com.privomex.gangwanapp.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.math.BigDecimal;

public class CacheUtil {

    /**
     * 返回文件夹大小，单位为byte
     *
     * @param file 文件
     * @return 返回文件夹大小
     */
    public static long getFolderSize(File file) {
        // Errors are swallowed. If listFiles returns null, because the path is a plain file, is
        // missing or cannot be read, the exception is caught and the partial sum is returned. For
        // a plain file passed in, that sum is 0, not the file's length.
        long size = 0;
        try {
            /**
             * 获取当前文件夹下所有目录文件，如果目录还有目录，则进行递归获取子目录下的文件
             * 如果没有目录，则返回文件大小
             */
            File[] fileList = file.listFiles();
            for (int i = 0; i < fileList.length; i++) {
                if (fileList[i].isDirectory()) {
                    size += getFolderSize(fileList[i]);
                } else {
                    size += fileList[i].length();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return size;
    }

    /**
     * 将byte转换为K、M、G或T大小的字符串
     *
     * @param size 转换大小
     * @return 返回转换的字符串
     */
    public static String formatFileSize(double size) {

        // Each step divides by 1024 and returns at the first unit whose value is below 1. Example:
        // 1536 bytes gives 1.5 KB, rounded half-up to two places as "1.50KB"; 1023 bytes gives
        // "0K".
        double kiloByte = size / 1024;
        if (kiloByte < 1) {
            return "0K";
        }

        double megaByte = kiloByte / 1024;
        if (megaByte < 1) {
            // Going through Double.toString hands BigDecimal the short decimal form, so rounding
            // acts on 1.5 rather than on the double's full binary expansion.
            BigDecimal result = new BigDecimal(Double.toString(kiloByte));
            return result.setScale(2, BigDecimal.ROUND_HALF_UP)
                    .toPlainString() + "KB";
        }

        double gigaByte = megaByte / 1024;
        if (gigaByte < 1) {
            BigDecimal result = new BigDecimal(Double.toString(megaByte));
            return result.setScale(2, BigDecimal.ROUND_HALF_UP)
                    .toPlainString() + "MB";
        }

        double teraBytes = gigaByte / 1024;
        if (teraBytes < 1) {
            BigDecimal result = new BigDecimal(Double.toString(gigaByte));
            return result.setScale(2, BigDecimal.ROUND_HALF_UP)
                    .toPlainString() + "GB";
        }
        // Anything of 1 TB or more lands here, as there is no larger unit. This branch builds the
        // BigDecimal straight from the double, so rounding starts from its exact binary value.
        BigDecimal result = new BigDecimal(teraBytes);
        return result.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString()
                + "TB";
    }

    /**
     * 清除app缓存
     *
     * @param context
     */
    public static void clearAppCache(Context context) {
        File file = context.getCacheDir();
        deleteRecursively(file);
    }

    /**
     * 清除app本地库数据
     *
     * @param context
     */
    public static void clearDatabase(Context context, String name) {
        context.deleteDatabase(name);
    }

    /**
     * 清除本应用的缓存、数据库、SharedPreferences、files及给定目录下的内容
     *
     * @param context
     */
    public static void clearAllCache(Context context, String... dirs) {
        // Runs each step in turn and ignores whether it succeeded. One step failing does not stop
        // the later ones, though inside a step deleteRecursively may leave part of a tree behind.
        clearAppCache(context);
        clearExternalCache(context);
        clearDatabases(context);
        clearSharedPrefs(context);
        clearFilesDir(context);
        for (String dir : dirs)
            clearDirectory(dir);
    }

    /**
     * 清除给定路径下的内容
     *
     * @param dir
     */
    public static void clearDirectory(String dir) {
        deleteRecursively(new File(dir));
    }

    public static void clearDatabases(Context context) {
        // The path is built from a fixed /data/data/ prefix plus the package name, not from a
        // Context directory method.
        File dir = new File("/data/data/" + context.getPackageName() + "/databases");
        deleteRecursively(dir);
    }

    private static boolean deleteRecursively(File dir) {
        // Returns false when dir is null or does not exist. Children go first because File.delete
        // removes only empty directories. On the first child that fails, it returns false at once,
        // leaving the remaining entries and the directory itself. On success, the top directory is
        // deleted too, not just emptied.
        boolean deleted = false;
        if (dir != null && dir.exists()) {
            if (dir != null && dir.isDirectory()) {
                String[] children = dir.list();
                for (int i = 0; i < children.length; i++) {
                    deleted = deleteRecursively(new File(dir, children[i]));
                    if (!deleted) {
                        return deleted;
                    }
                }
            }
            deleted = dir.delete();
        }
        return deleted;

    }

    public static void clearSharedPrefs(Context context) {
        File dir = new File("/data/data/" + context.getPackageName() + "/shared_prefs");
        deleteRecursively(dir);
    }

    public static void clearFilesDir(Context context) {
        deleteRecursively(context.getFilesDir());
    }

    /**
     * 清除外部cache下的内容
     *
     * @param context
     */
    public static void clearExternalCache(Context context) {
        boolean isSDCardExist = Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);

        if (isSDCardExist)
            deleteRecursively(context.getExternalCacheDir());
    }

    /**
     * Only the external cache is measured; the internal getCacheDir tree is not counted. With no
     * mounted external storage the total stays 0, and the result is "0K".
     */
    public static String getTotalCacheSize(Context context) {
        long cacheSize = 0;
        boolean isSDCardExist = Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);

        if (isSDCardExist)
            cacheSize = cacheSize + getFolderSize(context.getExternalCacheDir());

        return formatFileSize(cacheSize);
    }
    /**
     * 删除缓存文件夹，参考计算大小方法
     */
    public static void clearCacheDirs(Context context) {
        // Does the same work as clearAppCache followed by clearExternalCache.
        File filesFolder = context.getCacheDir();
        deleteRecursively(filesFolder);
        boolean isSDCardExist = Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
        if (isSDCardExist)
            deleteRecursively(context.getExternalCacheDir());
    }
}
