// Replaces the missing com.cyberway.frame library: device facts (screen, network, storage, app version).
package com.cyberway.frame.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.util.DisplayMetrics;

/**
 * Reads device facts through the Android framework: the app's version from its package info,
 * display metrics and density for rounded dp-to-pixel sizes, the active network's connection
 * state, and the external storage mount state.
 */
public class DeviceUtil {

	public static String getAppVesionName(Context context) throws PackageManager.NameNotFoundException {
		return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
	}

	public static int getAppVesionCode(Context context) throws PackageManager.NameNotFoundException {
		return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
	}

	public static DisplayMetrics getScreenPixels(Context context) {
		DisplayMetrics metrics = new DisplayMetrics();
		metrics.setTo(context.getResources().getDisplayMetrics());
		return metrics;
	}

	public static int dip2px(Context context, float dip) {
		return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static boolean isSdcardEnable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** Margin around each picture of a three-column picture grid. */
	public static int getImgMargin() {
		return (int) (4 * Resources.getSystem().getDisplayMetrics().density + 0.5f);
	}

	/** Side of each picture of a three-column picture grid beside a 60dp column for the avatar. */
	public static int getImgWidth() {
		DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
		return (metrics.widthPixels - (int) (60 * metrics.density) - 6 * getImgMargin()) / 3;
	}
}
