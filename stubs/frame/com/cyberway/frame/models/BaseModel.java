// Replaces the missing com.cyberway.frame library: base of the models, filled from JSON through their String setters.
package com.cyberway.frame.models;

import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

import android.util.Log;

public class BaseModel implements Serializable {

	private static final long serialVersionUID = 1L;

	/** Calls set<Key>(String) for each key that has such a setter; arrays and objects arrive as JSON text, null as "null". */
	public void setDatas(JSONObject json) {
		if (json == null) {
			return;
		}
		Method[] methods = getClass().getMethods();
		Iterator<?> keys = json.keys();
		while (keys.hasNext()) {
			String key = (String) keys.next();
			if (key.length() == 0) {
				continue;
			}
			String name = "set" + Character.toUpperCase(key.charAt(0)) + key.substring(1);
			Method setter = null;
			for (Method m : methods) {
				if (isStringSetter(m) && m.getName().equals(name)) {
					setter = m;
					break;
				}
			}
			for (int i = 0; setter == null && i < methods.length; i++) {
				if (isStringSetter(methods[i]) && methods[i].getName().equalsIgnoreCase(name)) {
					setter = methods[i];
				}
			}
			if (setter == null) {
				continue;
			}
			try {
				setter.invoke(this, String.valueOf(json.opt(key)));
			} catch (InvocationTargetException e) {
				Log.e("BaseModel", name + ": " + e.getCause());
			} catch (IllegalAccessException e) {
				Log.e("BaseModel", name + ": " + e);
			}
		}
	}

	/** Parses the JSON object text, then fills as setDatas(JSONObject). */
	public void setDatas(String json) {
		if (json == null) {
			return;
		}
		try {
			setDatas(new JSONObject(json));
		} catch (JSONException e) {
			Log.e("BaseModel", "setDatas: " + e.getMessage());
		}
	}

	private static boolean isStringSetter(Method m) {
		Class<?>[] types = m.getParameterTypes();
		return types.length == 1 && types[0] == String.class;
	}
}
