/*
 * Turns a drawable's resource name, without its extension, into a resource id by searching the
 * app's own package.
 */
package com.zx.vlearning.utils;

import android.content.Context;

/**
 * 文本与资源名称工具类
 */
public class TextUtil {

	/**
	 * 根据图片名称取得drawable资源id，没有该图片时返回0
	 */
	public static int getImageForName(Context context, String name) {
		return context.getResources().getIdentifier(name, "drawable",
				context.getPackageName());
	}
}
