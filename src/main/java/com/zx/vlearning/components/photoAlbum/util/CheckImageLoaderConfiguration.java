/*
 * Initializes the Universal Image Loader singleton when UniversalImageLoadTool.checkImageLoader()
 * returns false. It uses normal thread priority, one cached size per image in memory, and
 * MD5-named files in a disc cache that expires entries by age. Tasks are processed
 * last-in-first-out.
 */
package com.zx.vlearning.components.photoAlbum.util;

import android.content.Context;

import com.nostra13.universalimageloader.cache.disc.impl.LimitedAgeDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.StorageUtils;

public class CheckImageLoaderConfiguration {

	/**
	 * Fifteen days in seconds: 15 * 24 * 60 * 60 = 1,296,000, passed to LimitedAgeDiscCache as its
	 * maximum file age.
	 */
	private static final long discCacheLimitTime = 1 * 15 * 24 * 60 * 60L;

	/**
	 * 检查ImageLoaderConfiguration是否被配置 如果没有则进行配置
	 */
	public static void checkImageLoaderConfiguration(Context context) {
		if (!UniversalImageLoadTool.checkImageLoader()) {
			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
					context)
					.threadPriority(Thread.NORM_PRIORITY)
					.denyCacheImageMultipleSizesInMemory()
					.discCacheFileNameGenerator(new Md5FileNameGenerator())
					// 设置缓存时间
					.discCache(
							new LimitedAgeDiscCache(StorageUtils
									.getCacheDirectory(context),
									new Md5FileNameGenerator(),
									discCacheLimitTime)).tasksProcessingOrder(
							QueueProcessingType.LIFO).build();

			ImageLoader.getInstance().init(config);
		}
	}
}
