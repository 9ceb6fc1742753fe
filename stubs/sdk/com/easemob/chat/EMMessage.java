// Stand-in for the Easemob (环信) chat SDK: a chat message.
package com.easemob.chat;

import java.util.UUID;

/**
 * A chat message with public status, direction and ack fields; createSendMessage gives it a random
 * UUID id, and receivedCopy makes a delivered RECEIVE copy sharing the id and body.
 */
public class EMMessage
{
	public enum Type
	{
		TXT, VOICE
	}

	public enum Status
	{
		CREATE, INPROGRESS, SUCCESS, FAIL
	}

	public enum Direct
	{
		SEND, RECEIVE
	}

	public enum ChatType
	{
		Chat, GroupChat
	}

	public Status status = Status.CREATE;
	public Direct direct = Direct.SEND;
	public boolean isAcked = false;

	private String msgId = null;
	private Type type = null;
	private ChatType chatType = ChatType.Chat;
	private MessageBody body = null;
	String to = null;

	private EMMessage(Type type, String msgId)
	{
		this.type = type;
		this.msgId = msgId;
	}

	public static EMMessage createSendMessage(Type type)
	{
		return new EMMessage(type, UUID.randomUUID().toString());
	}

	/** The copy a receiver gets: same id and body, direction RECEIVE, delivered. */
	EMMessage receivedCopy()
	{
		EMMessage copy = new EMMessage(type, msgId);
		copy.chatType = chatType;
		copy.body = body;
		copy.to = to;
		copy.direct = Direct.RECEIVE;
		copy.status = Status.SUCCESS;
		return copy;
	}

	public void addBody(MessageBody body)
	{
		this.body = body;
	}

	public MessageBody getBody()
	{
		return body;
	}

	public String getMsgId()
	{
		return msgId;
	}

	public Type getType()
	{
		return type;
	}

	public void setChatType(ChatType chatType)
	{
		this.chatType = chatType;
	}

	public void setReceipt(String to)
	{
		this.to = to;
	}
}
