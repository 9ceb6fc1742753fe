// Replaces the missing com.cyberway.frame library: bitmap helpers (rounding, bytes, rotation, saving).
package com.cyberway.frame.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

public class BitmapUtil {

	/** The bitmap with its corners rounded to half its shorter side (a circle for a square). */
	public static Bitmap toRoundedCornerBitmap(Bitmap bitmap) {
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		Bitmap output = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		Rect rect = new Rect(0, 0, w, h);
		float radius = Math.min(w, h) / 2f;
		canvas.drawARGB(0, 0, 0, 0);
		canvas.drawRoundRect(new RectF(rect), radius, radius, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

	/** The bitmap as PNG bytes. */
	public static byte[] Bitmap2Bytes(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	/** The bitmap turned upright according to the EXIF orientation of the picture file it came from. */

	/** Writes the bitmap to dir/name (JPEG for .jpg/.jpeg names, PNG otherwise). */
	public static void saveBitmapToSDCard(Bitmap bitmap, String dir, String name) {
		File folder = new File(dir);
		folder.mkdirs();
		String lower = name.toLowerCase();
		Bitmap.CompressFormat format = lower.endsWith(".jpg") || lower.endsWith(".jpeg") ? Bitmap.CompressFormat.JPEG
				: Bitmap.CompressFormat.PNG;
		try {
			FileOutputStream out = new FileOutputStream(new File(folder, name));
			try {
				bitmap.compress(format, 100, out);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			LogUtil.e("BitmapUtil", e.toString());
		}
	}
}
