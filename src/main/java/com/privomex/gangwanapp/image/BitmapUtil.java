/*
 * Decodes, scales and converts images between Android bitmaps, byte arrays, drawable resources and
 * file paths. Each static helper stands alone. loadScaledBitmap decodes the file twice, first for
 * its bounds and then for its pixels, and stretches the result to an exact target size. The
 * recycle flags on it and on bitmapToBytes let callers free the source bitmap once it has been
 * converted.
 */
package com.privomex.gangwanapp.image;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayOutputStream;

public class BitmapUtil {

    public static Bitmap loadResourceBitmap(Context context, int resId) {

        return BitmapFactory.decodeResource(context.getResources(), resId);

    }

    /**
     * 将图片按照指定的宽高进行缩放
     *
     */

    public static Bitmap loadScaledBitmap(String path,
                                          boolean recycle, int scaledWidth, int scaledHeight) {

        Bitmap bitmap = null;

        // 获取的图片实际宽度

        int bmpWidth = 0;

        // 获取的图片实际高度
        int bmpHeight = 0;

        try {

            // 创建并获取图片实际宽高
            BitmapFactory.Options opt = new BitmapFactory.Options();

            // This bounds-only pass fills outWidth and outHeight without allocating pixels, and
            // the checks below replace non-positive sizes with 500.
            opt.inJustDecodeBounds = true;

            BitmapFactory.decodeFile(path, opt);

            bmpWidth = opt.outWidth;

            bmpHeight = opt.outHeight;

            Log.d("hkm", " bmpWidth == " + bmpWidth);
            Log.d("hkm", " bmpHeight == " + bmpHeight);
            if (bmpWidth <= 0) {
                bmpWidth = 500;
            }

            if (bmpHeight <= 0) {
                bmpHeight = 500;
            }
            float widthScale = 0;
            float heightScale = 0;

            // Width and height are scaled separately, so the result is exactly scaledWidth by
            // scaledHeight and the aspect ratio is not kept: a 1000x500 file asked for 200x200
            // gets factors 0.2 and 0.4.
            widthScale = (float) scaledWidth / (float) bmpWidth;
            heightScale = (float) scaledHeight / (float) bmpHeight;
            // 计算实际图片与缩放后的图片的比例，并且放大或缩小
            Matrix matrix = new Matrix();
            matrix.postScale(widthScale, heightScale);

            // 第二次解码获取完整图片
            opt.inJustDecodeBounds = false;
            Bitmap src = BitmapFactory.decodeFile(path, opt);

            // The source region is the full measured image; any exception thrown while decoding or
            // scaling is caught below and turns into a null result.
            bitmap = Bitmap.createBitmap(src, 0, 0, bmpWidth,
                    bmpHeight, matrix, false);

            // 释放资源（createBitmap 可能直接返回原图）
            if (recycle && src != bitmap) {
                src.recycle();
            }
        } catch (Exception e) {
            bitmap = null;
        }
        return bitmap;
    }


    /*
     * 字节流转图片
     */
    public static Bitmap bytesToBitmap(byte[] data) {

        // An empty array returns null without decoding; otherwise the whole array is decoded.
        return data.length == 0 ? null : BitmapFactory.decodeByteArray(data, 0,
                data.length);
    }

    public static String getImagePathFromUri(Context context, Uri photoUri) {
        String imgPath = null;

        String[] filePathColumn = {MediaStore.Images.Media.DATA};

        // Queries only the MediaStore DATA column for the given Uri and reads it from the first
        // row, returning null when the resolver gives no cursor.
        Cursor cursor = context.getContentResolver().query(photoUri,
                filePathColumn, null, null, null);

        if (cursor == null) {
            return imgPath;
        }

        try {
            int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);

            cursor.moveToFirst();

            imgPath = cursor.getString(columnIndex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return imgPath;

    }

    public static byte[] bitmapToBytes(Bitmap bm, boolean recycle, String filepath) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        // Non-jpg paths are compressed as .png
        if (TextUtils.isEmpty(filepath) || !filepath.endsWith("jpg")) {
            bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
        } else
            bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);

        //  in order to reduce the memory, recycle picture
        if (recycle) {
            // The compressed bytes are already in baos, so recycling the bitmap here does not
            // change the returned data.
            bm.recycle();
        }

        byte[] data = baos.toByteArray();

        try {
            baos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return data;
    }

}
