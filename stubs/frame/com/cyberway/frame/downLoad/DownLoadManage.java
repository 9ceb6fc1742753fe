// Replaces the missing com.cyberway.frame library: file downloads kept in the app database, fetched through HttpUtil into downLoadPath.
package com.cyberway.frame.downLoad;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.cyberway.frame.DBUtils.BaseDBHelper;
import com.cyberway.frame.httpUtils.HttpUtil;
import com.cyberway.frame.models.DownLoadModel;
import com.cyberway.frame.utils.FileUtils;

public class DownLoadManage {

	private static final String TAG = "DownLoadManage";
	private static DownLoadManage instance = null;

	/** Directory (ending in a separator) that holds the downloaded files, named key + "." + suffix. */
	public static String downLoadPath = null;

	private final Context context;
	private final BaseDBHelper dbHelper;
	private final List<DownLoadModel> downLoadList = new ArrayList<DownLoadModel>();
	private final Set<DownLoadModel> running = new HashSet<DownLoadModel>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private DownLoadListenser listenser = null;

	public static synchronized DownLoadManage getInstance(Context context, String dbHelperClassName) {
		Context app = context.getApplicationContext();
		if (instance == null || instance.context != app) {
			try {
				BaseDBHelper helper = (BaseDBHelper) Class.forName(dbHelperClassName).getConstructor(Context.class)
						.newInstance(app);
				instance = new DownLoadManage(app, helper);
			} catch (Exception e) {
				throw new IllegalArgumentException(dbHelperClassName, e);
			}
		}
		return instance;
	}

	private DownLoadManage(Context context, BaseDBHelper dbHelper) {
		this.context = context;
		this.dbHelper = dbHelper;
		downLoadPath = FileUtils.getAppDownLoadFilePath(context);
		Cursor c = dbHelper.getReadableDatabase().rawQuery("select url, name, fileKey, suffix, totalSize, currSize, downLoad from "
				+ BaseDBHelper.DOWNLOAD_TABLE + " order by createTime", null);
		try {
			while (c.moveToNext()) {
				DownLoadModel model = new DownLoadModel();
				model.setFullUrl(c.getString(0));
				model.setUrl(pathOf(c.getString(0)));
				model.setName(c.getString(1));
				model.setKey(c.getString(2));
				model.setSuffix(c.getString(3));
				model.setTotalSize(c.getLong(4));
				model.setCurrSize(c.getLong(5));
				model.setDownLoad(c.getInt(6) != 0);
				model.setPause(model.isDownLoad());
				downLoadList.add(model);
			}
		} finally {
			c.close();
		}
	}

	public void setListenser(DownLoadListenser listenser) {
		this.listenser = listenser;
	}

	public List<DownLoadModel> getDownLoadList() {
		return downLoadList;
	}

	/** Index of the download of this address (compared by path and query), or -1. */
	public synchronized int getDownLoadIndex(String url) {
		String path = pathOf(url);
		for (int i = 0; i < downLoadList.size(); i++) {
			if (path.equals(downLoadList.get(i).getUrl())) {
				return i;
			}
		}
		return -1;
	}

	public int add(String url) {
		return add(url, null);
	}

	/** Adds a download (not started) unless one for the address exists; returns its index. */
	public synchronized int add(String url, String name) {
		int index = getDownLoadIndex(url);
		if (index != -1) {
			return index;
		}
		String path = pathOf(url);
		String file = path;
		if (file.indexOf('?') >= 0) {
			file = file.substring(0, file.indexOf('?'));
		}
		file = file.substring(file.lastIndexOf('/') + 1);
		try {
			file = URLDecoder.decode(file, "UTF-8");
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}
		DownLoadModel model = new DownLoadModel();
		model.setFullUrl(url);
		model.setUrl(path);
		model.setName(name == null ? file : name);
		model.setSuffix(file.lastIndexOf('.') >= 0 ? file.substring(file.lastIndexOf('.') + 1).toLowerCase() : "");
		model.setKey(md5(path));
		ContentValues values = new ContentValues();
		values.put("url", url);
		values.put("name", model.getName());
		values.put("fileKey", model.getKey());
		values.put("suffix", model.getSuffix());
		values.put("totalSize", 0L);
		values.put("currSize", 0L);
		values.put("downLoad", 0);
		values.put("createTime", System.currentTimeMillis());
		dbHelper.getWritableDatabase().insert(BaseDBHelper.DOWNLOAD_TABLE, null, values);
		downLoadList.add(model);
		return downLoadList.size() - 1;
	}

	/** Starts or resumes the download at index in the background. */
	public synchronized void start(int index) {
		final DownLoadModel model = downLoadList.get(index);
		if (running.contains(model)) {
			model.setPause(false);
			return;
		}
		model.setDownLoad(true);
		model.setPause(false);
		running.add(model);
		save(model);
		AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				download(model);
			}
		});
	}

	public synchronized void pause(int index) {
		downLoadList.get(index).setPause(true);
	}

	/** Stops the download at index and deletes its record and file. */
	public synchronized void remove(int index) {
		DownLoadModel model = downLoadList.remove(index);
		model.setPause(true);
		dbHelper.getWritableDatabase().delete(BaseDBHelper.DOWNLOAD_TABLE, "url = ?",
				new String[] { model.getFullUrl() });
		fileOf(model).delete();
	}

	private File fileOf(DownLoadModel model) {
		return new File(downLoadPath, model.getKey() + (model.getSuffix().length() > 0 ? "." + model.getSuffix() : ""));
	}

	private void download(DownLoadModel model) {
		File file = fileOf(model);
		HttpURLConnection conn = null;
		try {
			file.getParentFile().mkdirs();
			conn = HttpUtil.openConnection(model.getFullUrl());
			long done = file.exists() ? file.length() : 0;
			if (done > 0 && done == model.getCurrSize()) {
				conn.setRequestProperty("Range", "bytes=" + done + "-");
			}
			int code = conn.getResponseCode();
			if (code != 200 && code != 206) {
				throw new IOException("HTTP " + code);
			}
			boolean append = code == 206;
			if (!append) {
				done = 0;
			}
			String lengthText = conn.getHeaderField("Content-Length");
			long length = lengthText == null ? -1 : Long.parseLong(lengthText.trim());
			model.setCurrSize(done);
			model.setTotalSize(length < 0 ? -1 : done + length);
			post(model, 0);
			InputStream in = conn.getInputStream();
			FileOutputStream out = new FileOutputStream(file, append);
			try {
				byte[] buf = new byte[8192];
				int n;
				long last = System.currentTimeMillis();
				while ((n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
					model.setCurrSize(model.getCurrSize() + n);
					if (model.isPause()) {
						finish(model);
						post(model, 2);
						return;
					}
					if (System.currentTimeMillis() - last > 500) {
						last = System.currentTimeMillis();
						post(model, 1);
					}
				}
			} finally {
				out.close();
				in.close();
			}
			model.setTotalSize(model.getCurrSize());
			finish(model);
			post(model, 3);
		} catch (Exception e) {
			Log.e(TAG, model.getFullUrl() + ": " + e);
			model.setPause(true);
			finish(model);
			post(model, 4);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private synchronized void finish(DownLoadModel model) {
		running.remove(model);
		if (downLoadList.contains(model)) {
			save(model);
		}
	}

	private void save(DownLoadModel model) {
		ContentValues values = new ContentValues();
		values.put("totalSize", model.getTotalSize());
		values.put("currSize", model.getCurrSize());
		values.put("downLoad", model.isDownLoad() ? 1 : 0);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.update(BaseDBHelper.DOWNLOAD_TABLE, values, "url = ?", new String[] { model.getFullUrl() });
	}

	/** Reports to the listener on the main thread: 0 begin, 1 update, 2 pause, 3 end, 4 error. */
	private void post(final DownLoadModel model, final int what) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				DownLoadListenser l = listenser;
				if (l == null) {
					return;
				}
				switch (what) {
				case 0:
					l.beginDownLoad(model);
					break;
				case 1:
					l.upDateDownLoad(model);
					break;
				case 2:
					l.pauseDownLoad(model);
					break;
				case 3:
					l.endDownLoad(model);
					break;
				default:
					l.errDownLoad(model);
				}
			}
		});
	}

	private static String pathOf(String url) {
		int start = url.indexOf("://");
		int slash = start < 0 ? url.indexOf('/') : url.indexOf('/', start + 3);
		return slash < 0 ? "/" : url.substring(slash);
	}

	private static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			return String.valueOf(Math.abs(text.hashCode()));
		}
	}
}
