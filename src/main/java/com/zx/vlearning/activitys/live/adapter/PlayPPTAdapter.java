/*
 * Shows one image per ViewPager page and also holds a background routine that downloads an image
 * and saves it to external storage. Each entry of `source` is a relative path. `createView`
 * prefixes it with a fixed host and passes the ImageView to `BitmapManage` to fill. Built views
 * are kept in `catchView` by position. `instantiateItem` reuses them, and `destroyItem` removes
 * them from both the cache and the pager. `getFromHttp` reads a response into memory on a worker
 * thread. It posts toasts to the main-thread `handler` and writes the bytes through `saveFile` on
 * a second thread.
 */
package com.zx.vlearning.activitys.live.adapter;

import android.app.Activity;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.cyberway.frame.utils.BitmapManage;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PlayPPTAdapter extends PagerAdapter {

	private final String TAG = "PlayPPTAdapter";
	/**
	 * Bound to the main looper, so the toasts posted from the download threads run on the UI
	 * thread.
	 */
	Handler handler = new Handler(Looper.getMainLooper());
	 /**
	  * Ends with a slash, so `saveFile` can append the file name directly.
	  */
	 private static final String ALBUM_PATH
     = Environment.getExternalStorageDirectory() + "/download_test/";
	private Activity context;
	//所有图片数据源
	private List<String> source;
	
	private BitmapManage manage;

	private FrameLayout.LayoutParams layoutParams;
	/**
	 * Position numbers are stored as strings; entries are added in `createView` and removed in
	 * `destroyItem`.
	 */
	private Map<String,View> catchView = new HashMap<String,View>();
	public PlayPPTAdapter(
			Activity context,List<String> source){

		this.context = context;
		this.source = source;

		this.manage = BitmapManage.getInstance(context);

		initData();

	}

	/**
	 * The full-size layout params are created only when a source list was given; `createView`
	 * applies them to every new ImageView.
	 */
	private void initData() {
		if(source != null){
			layoutParams = new FrameLayout.LayoutParams(
					android.view.ViewGroup.LayoutParams.MATCH_PARENT,
					android.view.ViewGroup.LayoutParams.MATCH_PARENT);
		}
	}
	
	/**
	 * Returns the cached view for this position or builds a new one. Paths are appended as-is, so
	 * an entry "/ppt/1.png" gives the host followed by "/ppt/1.png".
	 */
	private View createView(int position) {
		ImageView imageView = (ImageView) catchView.get(String.valueOf(position));
		if(imageView == null){
			imageView = new ImageView(context);
			imageView.setLayoutParams(layoutParams);

			String path = "http://www.learning-host.example"+source.get(position);
			manage.get(path, imageView);
			catchView.put(String.valueOf(position), imageView);
		}

		return imageView;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {

		// `instantiateItem` returns the page view itself as its key, so an identity check is
		// enough.
		return view == object;
	}

	@Override
	public int getCount() {

		return source.size();
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		ViewPager pager = (ViewPager)container;
		// Removing the entry at the same time means a page that is scrolled back to is rebuilt and
		// its image requested again.
		pager.removeView(catchView.remove(String.valueOf(position)));
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View v = createView(position);
		ViewPager pager = (ViewPager)container;
		pager.addView(v, 0);
		return v;
	}

	/**
	 * Starts a thread that buffers the whole body only on a 200 response. Any other code shows a
	 * failure toast and returns. An IOException is logged.
	 */
	private void getFromHttp(final String urlString) {
		new Thread(){
			public void run() {
				URL url;
				HttpURLConnection urlConnection = null;
				BufferedOutputStream out = null;
				BufferedInputStream in = null;
				int size = 0;

				try {
					int len = -1;
					byte[] bs = new byte[1024];
					url = new URL(urlString);
					urlConnection = (HttpURLConnection) url.openConnection();
					// `HttpURLConnection` reports -1 when the length is unknown, so the comparison
					// below is then false.
					size = urlConnection.getContentLength();
					in = new BufferedInputStream(urlConnection.getInputStream());
					ByteArrayOutputStream bo = new ByteArrayOutputStream();
					int fanze = 0;
					if(urlConnection.getResponseCode() == 200){
						while((len = in.read(bs)) != -1){
							bo.write(bs, 0, len);
							fanze+=len;
						}
					}else{
						handler.post(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(context, "图片下载失败" , Toast.LENGTH_SHORT).show();
							}
						});
						return;
					}
					// True only when the declared Content-Length equals the byte count read. For
					// example, 2048 declared and 2048 read gives true.
					final boolean equal = size == fanze;
					handler.post(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(context, equal+""  , Toast.LENGTH_SHORT).show();
						}
					});
					
					final byte[] data = bo.toByteArray();
					new String(data);
					
					// Saving runs on a further thread; its toast shows the size in whole
					// kilobytes, so 3000 bytes shows "2k".
					new Thread(){
						public void run() {
							try {
								// The millisecond timestamp gives each save its own name, such as
								// "1700000000000.png".
								saveFile(data  , System.currentTimeMillis()+".png");
								handler.post(new Runnable() {
									@Override
									public void run() {
										Toast.makeText(context, "图片保存成功" + data.length/1024+"k", Toast.LENGTH_SHORT).show();
									}
								});
							} catch (IOException e) {
								handler.post(new Runnable() {
									@Override
									public void run() {
										Toast.makeText(context, "图片保存失败", Toast.LENGTH_SHORT).show();
									}
								});
							}
						};
					}.start();
					
					
				} catch (final IOException e) {
					Log.e(TAG, "Error in downloadBitmap - "+urlString+" : " + e);
				}finally {
					if (urlConnection != null) {
						urlConnection.disconnect();
					}
					try {
						if (out != null) {
							out.close();
						}
						if (in != null) {
							in.close();
						}
					} catch (final IOException e) {}
				}
			}
		}.start();
	}
	/**
	 * `skip` keeps going until n bytes are passed or the stream ends. When the wrapped stream
	 * skips 0, it reads one byte and counts it as 1. For example, with n=10, skips of 4 and then 0
	 * give 5 so far. The loop then continues for the remaining 5.
	 */
	public class FlushedInputStream extends FilterInputStream {
		public FlushedInputStream(InputStream inputStream) {
			super(inputStream);
		}

		@Override
		public long skip(long n) throws IOException {
			long totalBytesSkipped = 0L;
			while (totalBytesSkipped < n) {
				long bytesSkipped = in.skip(n - totalBytesSkipped);
				if (bytesSkipped == 0L) {
					int rd_byte = read();
					if (rd_byte < 0) {
						break;  
					} else {
						bytesSkipped = 1; 
					}
				}
				totalBytesSkipped += bytesSkipped;
			}
			return totalBytesSkipped;
		}
	}
	/**
	 * `mkdir` creates only the last directory level. The stream is closed in `finally`, so a
	 * failed write still releases the file before the IOException reaches the caller.
	 */
	public void saveFile(byte[] data ,String fileName) throws IOException {
		File dirFile = new File(ALBUM_PATH);
		if (!dirFile.exists()){
			dirFile.mkdir();
		}
		File myCaptureFile = new File(ALBUM_PATH + fileName);
		BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile));
		try {
			bos.write(data);
			bos.flush();
		} finally {
			bos.close();
		}
	}


}
