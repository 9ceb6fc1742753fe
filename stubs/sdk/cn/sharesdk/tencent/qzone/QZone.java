// Stand-in for ShareSDK: the QQ空间 (QZone) platform.
package cn.sharesdk.tencent.qzone;

import cn.sharesdk.framework.Platform;

public class QZone extends Platform
{
	public static final String NAME = "QZone";

	public QZone()
	{
		super(NAME);
	}
}
