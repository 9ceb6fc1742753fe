// Replaces the missing com.cyberway.frame library: image file helpers.
package com.cyberway.frame.utils;

import java.io.IOException;

import android.media.ExifInterface;

public class ImageUtils {

	/** Degrees (0, 90, 180, 270) the picture file is turned according to its EXIF orientation. */
	public static int getExifOrientation(String path) {
		try {
			int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			default:
				return 0;
			}
		} catch (IOException e) {
			LogUtil.e("ImageUtils", e.toString());
			return 0;
		}
	}
}
