// Stand-in for the Easemob (环信) chat SDK: a voice message body (a local audio file and its length in seconds).
package com.easemob.chat;

import java.io.File;

public class VoiceMessageBody extends MessageBody
{
	private String localUrl = null;

	public VoiceMessageBody(File file, int length)
	{
		this.localUrl = file.getAbsolutePath();
	}

	public String getLocalUrl()
	{
		return localUrl;
	}
}
