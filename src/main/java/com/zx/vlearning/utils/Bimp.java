/*
 * Reads a local image file scaled down by a power of two so that neither side is larger than
 * MAX_SIDE, which keeps large photos from being decoded at full size.
 */
package com.zx.vlearning.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * 图片压缩工具类
 */
public class Bimp {
	/** 压缩后图片的最大边长 */
	private static final int MAX_SIDE = 1000;

	/**
	 * 按比例缩小读取本地图片，宽高都不超过MAX_SIDE
	 */
	public static Bitmap revitionImageSize(String path) throws IOException {
		BufferedInputStream in = new BufferedInputStream(new FileInputStream(path));
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass decodes only the header to learn the width and height, without allocating
		// pixels; the stream it consumed is then closed.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeStream(in, null, options);
		in.close();
		int i = 0;
		// Finds the smallest shift that brings both sides to at most MAX_SIDE. For example,
		// 4000x3000 fails at i=0 (4000) and i=1 (2000), then passes at i=2 (1000x750), giving a
		// sample size of 4.
		while ((options.outWidth >> i) > MAX_SIDE || (options.outHeight >> i) > MAX_SIDE) {
			i++;
		}
		in = new BufferedInputStream(new FileInputStream(path));
		options.inSampleSize = (int) Math.pow(2.0D, i);
		options.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
		in.close();
		// A file BitmapFactory cannot decode yields null, which is turned into an IOException so
		// that callers never receive a null bitmap.
		if (bitmap == null) {
			throw new IOException("无法读取图片：" + path);
		}
		return bitmap;
	}
}
