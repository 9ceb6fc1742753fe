/*
 * Reports whether the shared Universal Image Loader singleton has been initialised, so callers can
 * check before loading images.
 */
package com.zx.vlearning.components.photoAlbum.util;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * ImageLoader状态工具类
 */
public class UniversalImageLoadTool {

	/**
	 * ImageLoader是否已经初始化
	 */
	public static boolean checkImageLoader() {
		return ImageLoader.getInstance().isInited();
	}
}
