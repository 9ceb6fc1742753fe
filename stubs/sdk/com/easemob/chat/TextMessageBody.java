// Stand-in for the Easemob (环信) chat SDK: a text message body.
package com.easemob.chat;

public class TextMessageBody extends MessageBody
{
	private String message = null;

	public TextMessageBody(String message)
	{
		this.message = message;
	}

	public String getMessage()
	{
		return message;
	}
}
