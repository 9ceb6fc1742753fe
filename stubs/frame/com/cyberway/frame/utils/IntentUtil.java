// Replaces the missing com.cyberway.frame library: intents the app starts.
package com.cyberway.frame.utils;

import java.io.File;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class IntentUtil {

	/** Opens the package installer for the apk file. */
	public static void installApk(Context context, File apkFile) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
