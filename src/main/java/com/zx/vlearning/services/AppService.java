/*
 * Background service that, once started, polls the course-reminder endpoint every minute for the
 * logged-in user and pops up an alert giving the number of reminders returned. A static flag keeps
 * repeated start requests from creating a second timer, and onDestroy cancels the timer and clears
 * that flag so a later start schedules again. The timer thread makes the HTTP call and parses the
 * reply, then hands the model list to a Handler so the dialog is shown on the main thread. An
 * inner AsyncTask runs the same query but reports through a status-bar notification instead.
 */
package com.zx.vlearning.services;

import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.cyberway.frame.components.AlertDialogUtil;
import com.cyberway.frame.components.NotificationUtil;
import com.cyberway.frame.httpUtils.HttpManage;
import com.cyberway.frame.httpUtils.HttpParam;
import com.cyberway.frame.utils.LogUtil;
import com.cyberway.frame.utils.StringUtil;
import com.zx.vlearning.R;
import com.zx.vlearning.activitys.LoginActivity;
import com.zx.vlearning.activitys.knowledgebank.models.KBStudyModel;
import com.zx.vlearning.utils.Properties;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppService extends Service
{
	private final String TAG = "AppService";
	
	private SharedPreferences sp = null;
	
	/**
	 * Static, so it is shared by every instance of the service; set on the first start and reset
	 * only in onDestroy.
	 */
	private static boolean isRun = false;
	private Timer timer = null;  
    private TimerTask timeTask = null; 
	
	/**
	 * Bound to the main thread's looper; message.obj is always a non-empty list of KBStudyModel
	 * sent by notification().
	 */
	private Handler handler = new Handler(new Handler.Callback()
	{
		@SuppressWarnings("unchecked")
		public boolean handleMessage(Message message)
		{
			final ArrayList<KBStudyModel> datas = (ArrayList<KBStudyModel>) message.obj;
			// For example, three reminders give the text "您有3课程提醒".
			String msgStr = "您有"+datas.size()+"课程提醒";
			
			AlertDialogUtil.showDialog(AppService.this.getApplicationContext(), "温馨提示", msgStr, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
				}
			});
			
			
			// Returning false lets the Handler's own handleMessage run as well, which does nothing
			// here.
			return false;
		}
	});
	
	@Override
	public void onCreate()
	{
		super.onCreate();
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		// A second start while the timer is running only delegates to the superclass, so no extra
		// timer is created.
		if(isRun)
		{
			return super.onStartCommand(intent, flags, startId);
		}
		else
		{
			isRun = true;
		}
		
		timer = new Timer("time");
		timeTask = new TimerTask()
        {  
            public void run()  
            {  
            	notification();
            }  
        };
        // A delay of 0 runs the first check at once; the period 1000*60*1 = 60000 ms repeats it
        // every minute on the timer's own thread.
        timer.schedule(timeTask, 0, 1000*60*1);
        
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onRebind(Intent intent)
	{
		super.onRebind(intent);
	}

	@Override
	public boolean onUnbind(Intent intent)
	{
		return super.onUnbind(intent);
	}

	@Override
	public void onDestroy()
	{
		// Cancelling both the task and the timer stops further checks; clearing isRun lets the
		// next start schedule a new timer.
		timeTask.cancel();
		timer.cancel();
		isRun = false;
		
		super.onDestroy();
	}
	
	/**
	 * 查询课程提醒
	 */
	private void notification()
	{
		// Runs on the Timer thread, so the blocking HTTP call here does not hold up the main
		// thread. With no stored userId it returns before any request is made.
		this.sp = getSharedPreferences("ZXVLearning", Context.MODE_PRIVATE);
		String userId = this.sp.getString("userId", "");
		if(StringUtil.isEmpty(userId)) return;
		HttpParam httpParam = new HttpParam();
		httpParam.setType("POST");
		httpParam.setUrl(Properties.SERVER_URL + "/bankCourse/courseService.jws?getClock");
		httpParam.setParam("userId", userId);
		
		String result = HttpManage.doHttpStr(this, httpParam);
		
		try 
		{
			// Malformed JSON or a missing "list" key throws here and is only logged, so no
			// reminder is shown.
			JSONObject datas = new JSONObject(result);
			JSONArray listJson = datas.getJSONArray("list");
			
			ArrayList<KBStudyModel> datas1 = new ArrayList<KBStudyModel>();
			for (int i = 0; i < listJson.length(); i++)
			{
				KBStudyModel model = new KBStudyModel();
				model.setDatas(listJson.getJSONObject(i));
				
				datas1.add(model);
			}
			
			// An empty list sends nothing, so the dialog appears only when at least one reminder
			// exists.
			if(datas1.size() > 0)
			{
				Message message = new Message();
				message.obj = datas1;
				
				handler.sendMessage(message);
			}
			
			
		} catch (Exception e) {
			LogUtil.e(TAG, e.getMessage());
		}
	}
	
	/**
	 * Splits the same query across threads: the request runs in doInBackground, while parsing and
	 * a status-bar notification that opens LoginActivity run in onPostExecute on the main thread.
	 */
	private class LoadDataTask  extends AsyncTask<String, Void, String>
	{
		@Override
		protected String doInBackground(String... params)
		{
			AppService.this.sp = getSharedPreferences("ZXVLearning", Context.MODE_PRIVATE);
			
			String userId = AppService.this.sp.getString("userId", "");
			// Returning null here skips the request; onPostExecute then receives null, and any
			// exception raised while parsing it is caught and logged.
			if(StringUtil.isEmpty(userId)) return null;
			HttpParam httpParam = new HttpParam();
			httpParam.setType("POST");
			httpParam.setUrl(Properties.SERVER_URL + "/bankCourse/courseService.jws?getClock");
			httpParam.setParam("userId", userId);
			
			String result = HttpManage.doHttpStr(AppService.this, httpParam);
			
			return result;
		}
		
		@Override
		protected void onPostExecute(String result) 
		{
			super.onPostExecute(result);
			
			try 
			{
				JSONObject datas = new JSONObject(result);
				JSONArray listJson = datas.getJSONArray("list");
				
				ArrayList<KBStudyModel> datas1 = new ArrayList<KBStudyModel>();
				for (int i = 0; i < listJson.length(); i++)
				{
					KBStudyModel model = new KBStudyModel();
					model.setDatas(listJson.getJSONObject(i));
					
					datas1.add(model);
				}
				
				if(datas1.size() > 0)
				{
					String msg = "您有"+datas1.size()+"课程提醒";
					NotificationUtil.showNotification(AppService.this, R.drawable.icon, msg, msg, msg, LoginActivity.class);
				}
			} catch (Exception e) {
				LogUtil.e(TAG, e.getMessage());
			}
		}
	}
}
