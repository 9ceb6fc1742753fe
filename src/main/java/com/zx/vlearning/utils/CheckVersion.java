/*
 * Checks the server for a newer app build, asks the user to update, downloads the APK on a worker
 * thread and installs it only if it matches this app's package name and signatures. checkVersion
 * sends the request through ModelTask and, when the server's appVersion string differs from the
 * installed version name, shows an update dialog whose confirm button is a VersionUpdateListener.
 * That listener picks the target path and calls startDownload, whose thread affects the UI only by
 * posting DOWN_* messages to the handler: show dialog, begin with the content length, then
 * progress updates, then end, or error on any failure. The fields len, path, pd and forcedUpdate
 * are shared between the dialog callbacks, the download thread and the handler.
 */
package com.zx.vlearning.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.widget.Toast;

import com.cyberway.frame.asyTask.BaseTask;
import com.cyberway.frame.asyTask.ModelTask;
import com.cyberway.frame.components.DialogUtil;
import com.cyberway.frame.httpUtils.HttpParam;
import com.cyberway.frame.httpUtils.HttpUtil;
import com.cyberway.frame.utils.DeviceUtil;
import com.cyberway.frame.utils.FileUtils;
import com.cyberway.frame.utils.IntentUtil;
import com.cyberway.frame.utils.LogUtil;
import com.zx.vlearning.components.CustomApplication;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;

import org.json.JSONObject;

public class CheckVersion
{
	private final String TAG = "CheckVersion";
	private Context mContext = null;
	private String versionName;
	/**
	 * Message codes the download thread posts to handler; the handler treats any code other than
	 * the first four as an error.
	 */
	private final int DOWN_SHOWDIALOG = 1;
	private final int DOWN_BEGIN = 2;// 开始下载应用
	private final int DOWN_PROGRESS = 3;// 更新进度条
	private final int DOWN_END = 4;
	private final int DOWN_ERROR = 5;
	private ProgressDialog pd = null;// 进度条对象
	/**
	 * Content length reported by the connection; set by the download thread, then clamped to at
	 * least 1 by the handler before it is used as a divisor.
	 */
	private int len = 0;
	/**
	 * Full path of the APK being written; set by VersionUpdateListener before a download starts
	 * and read again at DOWN_END to check and install the file.
	 */
	private String path = null;
	private String fileName = "ZXVLearning.apk";
	private int BUFFER_SIZE = 1024;
	private boolean isAlertNewest = false;// 是否弹出信息提示用户没有新版本
	/**
	 * 0 means the update dialog has a cancel button; 1 means it has none and cannot be dismissed;
	 * any other value shows no dialog.
	 */
	private int forcedUpdate = 0;
	
	public CheckVersion(Context context)
	{
		mContext = context;
	}
	
	/**
	 * 版本检查
	 */
	public boolean checkVersion(boolean isAlertNewest)
	{
		this.isAlertNewest = isAlertNewest;
		
		try {
			// If the installed version cannot be read, NameNotFoundException skips the request
			// entirely and the method still returns true.
			this.versionName = DeviceUtil.getAppVesionName(mContext);
			
			HttpParam httpParam = new HttpParam("GET");
			httpParam.setUrl(Properties.SERVER_URL + "/common/commonService.jws?version&&osType=Android");
			ModelTask modelTask = new ModelTask(httpParam, mContext, null, 3);
			modelTask.setNeedShowDialog(false);
			
			modelTask.setOnFinishTaskListener(new BaseTask.OnFinishTaskListener()
			{
				@Override
				public void success(Object value)
				{
					try 
					{
						JSONObject resultJson = new JSONObject(String.valueOf(value));
						JSONObject jsonErr = resultJson.getJSONObject("error");
						int errCode = jsonErr.getInt("err_code");
						
						// Both 0 and 1 count as a usable answer; every other code shows the
						// server's err_msg instead.
						if(errCode == 0 || errCode == 1)
						{
							JSONObject objJson = resultJson.getJSONObject("obj");
							String serverVersion = objJson.getString("appVersion");
							forcedUpdate = objJson.getInt("forcedUpdate");
							
							// Plain string equality: any difference triggers the update offer, so
							// a server "1.0.2" against an installed "1.0.3" is offered as well.
							if(serverVersion.equals(versionName) == false)//和服务器版本不一致
							{
								String filePath = objJson.getString("appPath");
								VersionUpdateListener listener = new VersionUpdateListener(filePath);
								// forcedUpdate 0 adds a cancel button; forcedUpdate 1 drops it and
								// makes the dialog non-cancellable, leaving confirm as the only
								// way out.
								if(forcedUpdate == 0) 
									new AlertDialog.Builder(mContext).setTitle("发现新版本").setMessage("是否更新？").setPositiveButton("确定", listener).setNegativeButton("取消", null).create().show();
								else if(forcedUpdate == 1) 
									new AlertDialog.Builder(mContext).setTitle("发现新版本").setMessage("是否更新？").setPositiveButton("确定", listener).setCancelable(false).create().show();
							}
							else
							{
								if(isAlertNewest)
								{
									Toast.makeText(mContext, "已是最新版本", Toast.LENGTH_SHORT).show();
								}
							}
						}
						else
						{
							String errMsg = jsonErr.getString("err_msg");
							Toast.makeText(mContext, errMsg, Toast.LENGTH_SHORT).show();
							
							// Code -1 also closes the app's main screen and finishes the calling
							// screen, which requires mContext to be an Activity for these casts.
							if(errCode == -1)
							{
								((CustomApplication)((Activity)mContext).getApplication()).closeMain();
								((Activity)mContext).finish();
							}
						}
					} catch (Exception e) {
						// Any missing key or malformed JSON ends here with a long toast.
						LogUtil.e(TAG, e.getMessage());
						Toast.makeText(mContext, "获取更新数据失败！", Toast.LENGTH_LONG).show();
					}
				}
				@Override
				public void fail(BaseTask.RemoteTaskException exception)
				{
					
				}
				
				@Override
				public void update(int process) {
				}
			});
			
			modelTask.execute();
		} catch (PackageManager.NameNotFoundException e1) {
			LogUtil.e(TAG, e1.getMessage());
		}
		
		// Returns true whether or not the check succeeds; the real result arrives later through
		// the callback.
		return true;
	}
	
	/**
	 * 开始执行下载
	 */
	private void startDownload(final String downUrl, final int flag)
	{
				// All network and file work runs on a new thread; progress reaches the UI only
				// through handler messages.
				new Thread(new Runnable()
				{
					@Override
					public void run()
					{
						InputStream is = null;
						HttpURLConnection conn = null;
						BufferedInputStream bis = null;
						FileOutputStream fos = null;
						BufferedOutputStream bos = null;
						
						try 
						{
							LogUtil.i(TAG,  "version update url = "+downUrl);
							//创建“程序包”文件夹
							FileUtils.createAppDownLoadFile(mContext);
							
							// Posted before connecting, so the "connecting" dialog appears while
							// the connection opens.
							showProgressDialog();
			        		URL url = new URL(HttpUtil.targetUrl(downUrl));
			        		conn = (HttpURLConnection)url.openConnection();
			        		// 100000 ms, that is 100 seconds, allowed to establish the connection.
			        		conn.setConnectTimeout(100000);
			        		conn.setRequestProperty("Connection", "close");
			        		conn.connect();
			        		is = conn.getInputStream();// 获取输入流
			        		int status = conn.getResponseCode();
			        		
			        		int totalLen = 0;
			        		// getContentLength returns -1 when the server sends no length; the
			        		// handler clamps that to 1.
			        		len = conn.getContentLength();
			        		
			        		// Sent before any read, so DOWN_BEGIN is handled and pd exists before
			        		// the first DOWN_PROGRESS in the same queue.
			        		updateMax(len);
			                LogUtil.i(TAG, "contentLength: "+len);
			        		
			        		if(status == HttpURLConnection.HTTP_OK)
			        		{
			        			int n = 0;
			        			bis = new BufferedInputStream(is, BUFFER_SIZE);
			        			// flag 1 writes to the external path; flag 2 writes fileName into
			        			// the app's private files directory, the same file
			        			// VersionUpdateListener put into path, so the DOWN_END check finds
			        			// it.
			        			if(flag == 1)
			        			{
			        				fos = new FileOutputStream(path);
			        			}
			        			else if(flag == 2)
			        			{
			        				fos = mContext.openFileOutput(fileName, Context.MODE_WORLD_READABLE);
			        			}
			        			bos = new BufferedOutputStream(fos, BUFFER_SIZE);
			        			
			        			byte temp[] = new byte[1024];
			        			int i = 0;
			        			while ((i = bis.read(temp))!=-1)// 读取数据
			        			{
			        				n = n + 1;
			        				bos.write(temp, 0, i);
			        				totalLen += i;

			        				// Progress is posted every fifth read, at most 5 × 1024 = 5120
			        				// bytes apart, and the 5 ms sleep keeps the message queue from
			        				// flooding.
			        				if(n%5 == 0)
			        				{
			        					updateProgress(totalLen);
			        					Thread.sleep(5);
			        				}
			        			}
			        			
			        			// bos is flushed before the streams are closed, so nothing is left
			        			// in its buffer when fos closes ahead of it.
			        			bos.flush();
			        			fos.flush();
			        			
			        			if(is != null)
			        			{
			        				is.close();
			        			}

			        			if(bis != null)
			        			{
			        				bis.close();
			        			}

			        			if(fos != null)
			        			{
			        				fos.close();
			        			}

			        			if(bos != null)
			        			{
			        				bos.close();
			        			}

			        			if( conn != null )
			        			{
			        				conn.disconnect();
			        			}
			        			
			        			// Sent only after every stream is closed, so the handler checks a
			        			// complete file.
			        			handler.sendEmptyMessage(DOWN_END);
			        		}
			        		else
			        		{
			        			// A non-200 status writes nothing and reports DOWN_ERROR.
			        			handler.sendEmptyMessage(DOWN_ERROR);
			        		}
			        	}catch(Exception e)
			        	{
			        		e.printStackTrace();
			        		LogUtil.i(TAG, e.getMessage());
			        		handler.sendEmptyMessage(DOWN_ERROR);
			        	}
			        	finally
			        	{
				            // Runs on every path and closes whatever was opened; on success these
				            // are second closes of the same streams.
				            try
				            {
				                if( is!=null )
				                {
				                    is.close();
				                }

				                if( bis!=null )
				                {   
				                    bis.close();
				                }

				                if( fos!=null )
				                {
				                    fos.close();
				                }

				                if( bos!=null )
				                {
				                    bos.close();
				                }

				                if( conn!=null )
				                {
				                    conn.disconnect();
				                }
				            }
				            catch( Exception e )
				            {
				                LogUtil.w(TAG, "close catch Exception", e);
				            }
			        	}
					}
				}).start();
	}
	
	/**
	 * 显示等待框
	 */
	private void showProgressDialog()
	{
		// Posts a message instead of calling initProgress directly because it is called from the
		// download thread.
		Message msg = new Message();
		msg.what = DOWN_SHOWDIALOG;
		handler.sendMessage(msg);
	}
	
	/**
	 * 更新最大值
	 * @param count
	 */
	private void updateMax(int count)
	{
		Message msg = new Message();
		msg.what = DOWN_BEGIN;
		// Boxed as an Integer; the handler unboxes it with a cast.
		msg.obj = count;
		handler.sendMessage(msg);
	}
	
	/**
	 * 更新当前进度
	 * @param progress
	 */
	private void updateProgress(int progress)
	{
		Message msg = new Message();
		msg.what = DOWN_PROGRESS;
		msg.obj = progress;
		handler.sendMessage(msg);
	}
	
	/**
	 * Created with the constructing thread's looper, so CheckVersion must be built on a thread
	 * that has one, normally the UI thread; every dialog and toast change goes through it.
	 */
	private Handler handler = new Handler(new Handler.Callback()
	{
		@Override
		public boolean handleMessage(Message msg)
		{
			try 
			{
				if(msg.what == DOWN_SHOWDIALOG)
				{
					initProgress();
				}
				else if(msg.what == DOWN_BEGIN)
				{
					// A missing length (-1) or a zero length becomes 1, so the divisor below is
					// never zero.
					len = (Integer)msg.obj;
					if(len < 1) len = 1;
					if(pd != null)
					{
						if(pd.isShowing())
						{
							DialogUtil.dismiss(pd);
						}
					}
					// Replaces the "connecting" dialog with a horizontal progress dialog whose
					// maximum is the byte count.
					pd = DialogUtil.showHoriDialog(mContext, "版本下载", "");
					pd.setCancelable(false);
					pd.setMax(len);
				}
				else if(msg.what == DOWN_PROGRESS)
				{
					int current = (Integer)msg.obj;
					// For example, 409600 of 2048000 bytes gives 20; the value is only logged,
					// while the bar takes the raw byte count. If len was clamped to 1, the logged
					// figure is the byte count times 100.
					int progress = (int)(current*100/len);
					LogUtil.i(TAG, current+";"+len+"; "+progress+"%");
					pd.setProgress(current);
				}
				else if(msg.what == DOWN_END)
				{
					if(pd != null)
					{
						if(pd.isShowing())
						{
							DialogUtil.dismiss(pd);
						}
					}
					
					// The file is installed only when its package name and signatures match this
					// app; otherwise it is deleted and the user sees the same toast as for a
					// failed download.
					File apkFile = new File(path);
					if(isSignedAsThisApp(apkFile))
					{
						IntentUtil.installApk(mContext, apkFile);
					}
					else
					{
						apkFile.delete();
						Toast.makeText(mContext, "版本更新异常，请检测网络后重试！", Toast.LENGTH_SHORT).show();
					}
				}
				else
				{
					// Covers DOWN_ERROR and any other message code.
					if(pd != null)
					{
						if(pd.isShowing())
						{
							DialogUtil.dismiss(pd);
						}
					}
					
					Toast.makeText(mContext, "版本更新异常，请检测网络后重试！", Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				// Exceptions from a missing pd or a bad cast are logged rather than thrown on the
				// UI thread.
				LogUtil.e(TAG, ""+e.getMessage());
			}
			
			return false;
		}
	});
	
	private boolean isSignedAsThisApp(File apkFile)
	{
		try
		{
			// Reads the downloaded archive's package name and signatures without installing it; an
			// unreadable archive, no signatures or a different package name all return false.
			PackageManager pm = mContext.getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(apkFile.getPath(), PackageManager.GET_SIGNATURES);
			if(archive == null || archive.signatures == null || archive.signatures.length == 0
					|| !mContext.getPackageName().equals(archive.packageName))
			{
				return false;
			}
			PackageInfo installed = pm.getPackageInfo(mContext.getPackageName(), PackageManager.GET_SIGNATURES);
			if(installed.signatures == null || installed.signatures.length == 0)
			{
				return false;
			}
			// Set comparison ignores the order of signatures: both sets must hold exactly the same
			// certificates.
			return new HashSet<Signature>(Arrays.asList(installed.signatures))
					.equals(new HashSet<Signature>(Arrays.asList(archive.signatures)));
		} catch (Exception e) {
			// Any failure while reading package data counts as a mismatch.
			LogUtil.e(TAG, ""+e.getMessage());
			return false;
		}
	}
	
	private void initProgress()
	{
		// Non-cancellable, so the user cannot dismiss it while the connection starts; DOWN_BEGIN
		// later replaces it.
		pd = DialogUtil.showDialog(mContext, "版本下载", "正在连接...");
		pd.setCancelable(false);
	}

	/**
	 * Confirm button of the update dialog; it chooses where the APK goes and starts the download.
	 */
	private class VersionUpdateListener implements DialogInterface.OnClickListener
	{
		String url = null;
		
		public VersionUpdateListener(String url)
		{
			this.url = url;
		}
		
		@Override
		public void onClick(DialogInterface dialog, int which)
		{
			if(forcedUpdate != 0)
			{
			}
			// Closes the update dialog before any download work starts.
			dialog.dismiss();
			if(DeviceUtil.isSdcardEnable())
			{
				// With external storage available, the APK goes to the app's download folder and
				// startDownload writes it by path.
				path = FileUtils.getAppDownLoadFilePath(mContext) + "/" + fileName;
				startDownload(url, 1);
			}
			else
			{
				StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
				// Casting to long before multiplying keeps the byte count from overflowing int;
				// for example, 3000 free blocks of 4096 bytes give 12288000 bytes.
				long ava = (long) statFs.getAvailableBlocks()*statFs.getBlockSize();
				// path is set even when space is short, but no download starts in that case.
				path = mContext.getFilesDir().getPath() + "/" + fileName;
				// 15 * 1024 * 1024 = 15728640 bytes; the example above falls below that and shows
				// the storage toast instead.
				if(ava > 15 * 1024 * 1024)
				{
					startDownload(url, 2);
				}
				else
				{
					Toast.makeText(mContext, "请检查ＳＤ卡是否存在，或内存大小不足，或者是否被连上电脑被占用！", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
}
