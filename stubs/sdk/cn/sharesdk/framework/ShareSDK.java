// Stand-in for ShareSDK: gives the share platforms by name.
package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

/**
 * Gives a new platform object for each of four names and null for any other; the context argument
 * of getPlatform goes unused.
 */
public class ShareSDK
{
	private static Context appContext = null;

	public static void initSDK(Context context)
	{
		appContext = context.getApplicationContext();
	}

	public static Platform getPlatform(String name)
	{
		if (Wechat.NAME.equals(name))
		{
			return new Wechat();
		}
		if (WechatMoments.NAME.equals(name))
		{
			return new WechatMoments();
		}
		if (QZone.NAME.equals(name))
		{
			return new QZone();
		}
		if (SinaWeibo.NAME.equals(name))
		{
			return new SinaWeibo();
		}
		return null;
	}

	public static Platform getPlatform(Context context, String name)
	{
		return getPlatform(name);
	}
}
