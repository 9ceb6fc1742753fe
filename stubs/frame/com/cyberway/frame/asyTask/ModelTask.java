// Replaces the missing com.cyberway.frame library: a request answered by {"success","msg","obj"}, turned into models (mode 1 list, 2 one model, 3 raw text).
package com.cyberway.frame.asyTask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import android.content.Context;
import android.util.Log;

import com.cyberway.frame.httpUtils.HttpManage;
import com.cyberway.frame.httpUtils.HttpParam;
import com.cyberway.frame.models.BaseModel;

public class ModelTask extends BaseTask {

	private static final String TAG = "ModelTask";

	private HttpParam httpParam = null;
	private Class<?> modelClass = null;
	private int mode = 3;

	public ModelTask(HttpParam httpParam, Context context, Class<?> modelClass, int mode) {
		super(context);
		this.httpParam = httpParam;
		this.modelClass = modelClass;
		this.mode = mode;
	}

	@Override
	protected Object doInBackground(Object... params) {
		String text;
		try {
			text = new String(HttpManage.doHttp(httpParam), "UTF-8");
		} catch (Exception e) {
			Log.e(TAG, httpParam.getUrl() + ": " + e);
			return new RemoteTaskException("网络连接失败，请检查网络");
		}
		try {
			JSONObject json = new JSONObject(text);
			if (json.has("success") && !json.optBoolean("success")) {
				String msg = json.optString("msg");
				return new RemoteTaskException(msg.length() == 0 || "null".equals(msg) ? "操作失败" : msg);
			}
			if (mode == 1) {
				Object obj = json.opt("obj");
				JSONArray array = obj instanceof JSONArray ? (JSONArray) obj
						: obj instanceof JSONObject ? ((JSONObject) obj).optJSONArray("list") : null;
				List<Object> list = new ArrayList<Object>();
				for (int i = 0; array != null && i < array.length(); i++) {
					list.add(toModel(array.optJSONObject(i)));
				}
				return list;
			} else if (mode == 2) {
				JSONObject obj = json.optJSONObject("obj");
				return obj == null ? null : toModel(obj);
			}
			return text;
		} catch (JSONException e) {
			Log.e(TAG, httpParam.getUrl() + ": " + e);
			return new RemoteTaskException("数据解析错误");
		} catch (Exception e) {
			Log.e(TAG, httpParam.getUrl() + ": " + e);
			return new RemoteTaskException("数据解析错误");
		}
	}

	private Object toModel(JSONObject json) throws Exception {
		if (modelClass == null || json == null) {
			return json;
		}
		Object model = modelClass.newInstance();
		if (model instanceof BaseModel) {
			((BaseModel) model).setDatas(json);
		}
		return model;
	}
}
