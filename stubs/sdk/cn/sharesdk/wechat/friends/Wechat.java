// Stand-in for ShareSDK: the 微信好友 (Wechat) platform.
package cn.sharesdk.wechat.friends;

import cn.sharesdk.framework.Platform;

public class Wechat extends Platform
{
	public static final String NAME = "Wechat";

	public Wechat()
	{
		super(NAME);
	}
}
