/*
 * Static helpers for album images. One turns a decoded bitmap upright using the EXIF orientation
 * of its file. The other decodes a downsampled thumbnail after first reading only the image
 * bounds.
 */
package com.zx.vlearning.components.photoAlbum.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import com.cyberway.frame.utils.LogUtil;

import java.io.IOException;

/**
 * 相册图片工具类
 */
public class BitmapUtil {
	private static final String TAG = "BitmapUtil";

	/**
	 * 按照图片文件的EXIF方向信息旋转图片
	 */
	public static Bitmap reviewPicRotate(Bitmap bitmap, String path) {
		int degree = 0;
		try {
			ExifInterface exif = new ExifInterface(path);
			int orientation = exif.getAttributeInt(
					ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
				degree = 90;
			} else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
				degree = 180;
			} else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
				degree = 270;
			}
		} catch (IOException e) {
			// If the EXIF data cannot be read, the error is logged and degree stays 0, so the
			// bitmap is returned unrotated.
			LogUtil.e(TAG, e.getMessage());
		}
		if (degree == 0) {
			return bitmap;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		// Builds a new rotated bitmap with filtering. The input bitmap is not recycled here.
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
				bitmap.getHeight(), matrix, true);
	}

	/**
	 * 读取边长约为size像素的缩略图，读不出时返回null
	 */
	public static Bitmap decodeThumbnail(String path, int size) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		// Doubles the sample while one more halving still leaves both sides at least size.
		// Example: 4000x3000 with size 180 gives sample 16 (250x187), since 32 would give 125x93.
		// An unreadable file stays at sample 1 and the final decode returns null.
		while (options.outWidth / (sample * 2) >= size
				&& options.outHeight / (sample * 2) >= size) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}
}
