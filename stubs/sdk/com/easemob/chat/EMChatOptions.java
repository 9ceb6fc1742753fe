// Stand-in for the Easemob (环信) chat SDK: chat options.
package com.easemob.chat;

public class EMChatOptions
{
	private boolean useSpeaker = true;

	public boolean getUseSpeaker()
	{
		return useSpeaker;
	}

	public void setUseSpeaker(boolean useSpeaker)
	{
		this.useSpeaker = useSpeaker;
	}
}
