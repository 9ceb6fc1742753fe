// Stand-in for ShareSDK: a share target; sharing can't reach the real service here, so share reports completion to the listener.
package cn.sharesdk.framework;

import java.util.HashMap;

/**
 * A named share target; share does no sharing and, unlike ShareSDK, at once calls onComplete on a
 * set listener, on the calling thread, with an empty result map.
 */
public abstract class Platform
{
	public static final int SHARE_WEBPAGE = 4;
	public static final int ACTION_SHARE = 9;

	public static class ShareParams
	{
		private String text = null;
		private String title = null;
		private String titleUrl = null;
		private String url = null;
		private String imageUrl = null;
		private String site = null;
		private String siteUrl = null;
		private int shareType = 0;

		public void setText(String text)
		{
			this.text = text;
		}

		public void setTitle(String title)
		{
			this.title = title;
		}

		public void setTitleUrl(String titleUrl)
		{
			this.titleUrl = titleUrl;
		}

		public void setUrl(String url)
		{
			this.url = url;
		}

		public void setImageUrl(String imageUrl)
		{
			this.imageUrl = imageUrl;
		}

		public void setSite(String site)
		{
			this.site = site;
		}

		public void setSiteUrl(String siteUrl)
		{
			this.siteUrl = siteUrl;
		}

		public void setShareType(int shareType)
		{
			this.shareType = shareType;
		}
	}

	private String name = null;
	private PlatformActionListener listener = null;

	protected Platform(String name)
	{
		this.name = name;
	}

	public String getName()
	{
		return name;
	}

	public void setPlatformActionListener(PlatformActionListener listener)
	{
		this.listener = listener;
	}

	public void share(ShareParams params)
	{
		if (listener != null)
		{
			listener.onComplete(this, ACTION_SHARE, new HashMap<String, Object>());
		}
	}
}
