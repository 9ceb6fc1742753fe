// Replaces the missing com.cyberway.frame library: loads pictures by url into ImageViews in the background, with a memory cache.
package com.cyberway.frame.utils;

import java.util.Map;
import java.util.WeakHashMap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import com.cyberway.frame.httpUtils.HttpManage;

public class BitmapManage {

	private static BitmapManage instance = null;

	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Map<ImageView, String> wanted = new WeakHashMap<ImageView, String>();
	private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(
			(int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getRowBytes() * value.getHeight();
		}
	};

	private BitmapManage(Context context) {
		this.context = context;
	}

	public static synchronized BitmapManage getInstance(Context context) {
		if (instance == null) {
			instance = new BitmapManage(context.getApplicationContext());
		}
		return instance;
	}

	/** Shows the picture at url in the view: at once when cached, otherwise after it is fetched (failures leave the view as it is). */
	public void get(final String url, final ImageView imageView) {
		if (url == null || imageView == null) {
			return;
		}
		Bitmap cached = cache.get(url);
		synchronized (wanted) {
			wanted.put(imageView, url);
		}
		if (cached != null) {
			imageView.setImageBitmap(cached);
			return;
		}
		AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				byte[] data = HttpManage.doHttpData(context, url);
				final Bitmap bitmap = data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
				if (bitmap == null) {
					return;
				}
				cache.put(url, bitmap);
				handler.post(new Runnable() {
					@Override
					public void run() {
						synchronized (wanted) {
							if (!url.equals(wanted.get(imageView))) {
								return;
							}
						}
						imageView.setImageBitmap(bitmap);
					}
				});
			}
		});
	}
}
