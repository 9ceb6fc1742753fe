/*
 * Applies the chat SDK options once per helper instance. The first onInit call turns on speaker
 * playback and marks the work done. Later calls return true at once.
 */
package com.zx.vlearning.im;

import android.content.Context;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMChatOptions;
import com.cyberway.frame.utils.LogUtil;

/**
 * 环信聊天初始化
 */
public class DemoHXSDKHelper {
	private static final String TAG = "DemoHXSDKHelper";
	private boolean sdkInited = false;

	/**
	 * 初始化聊天设置，只执行一次
	 */
	public synchronized boolean onInit(Context context) {
		// Being synchronized keeps two threads from both applying the options.
		if (sdkInited) {
			return true;
		}
		EMChatOptions options = EMChatManager.getInstance().getChatOptions();
		// 语音消息默认用扬声器播放
		options.setUseSpeaker(true);
		sdkInited = true;
		LogUtil.i(TAG, "chat initialized for " + context.getPackageName());
		return true;
	}
}
