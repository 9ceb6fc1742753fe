// Replaces the missing com.cyberway.frame library: the app's file directories (created, ending in a separator).
package com.cyberway.frame.utils;

import java.io.File;

import android.content.Context;

public class FileUtils {

	private static String appDir(Context context, String name) {
		File base = context.getExternalFilesDir(null);
		if (base == null) {
			base = context.getFilesDir();
		}
		File dir = new File(base, name);
		dir.mkdirs();
		return dir.getAbsolutePath() + File.separator;
	}

	/** Directory for pictures taken, cropped or downloaded. */
	public static String getAppImageFilePath(Context context) {
		return appDir(context, "images");
	}

	/** Directory for downloaded files. */
	public static String getAppDownLoadFilePath(Context context) {
		return appDir(context, "download");
	}

	public static void createAppDownLoadFile(Context context) {
		getAppDownLoadFilePath(context);
	}
}
