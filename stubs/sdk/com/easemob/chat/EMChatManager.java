// Stand-in for the Easemob (环信) chat SDK: sign-in always succeeds; group messages go to the listeners registered in this process.
package com.easemob.chat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.easemob.EMCallBack;

public class EMChatManager
{
	private static final EMChatManager instance = new EMChatManager();

	private final EMChatOptions chatOptions = new EMChatOptions();
	private final Map<String, List<EMMessageListener>> groupListeners = new HashMap<String, List<EMMessageListener>>();

	private EMChatManager()
	{
	}

	public static EMChatManager getInstance()
	{
		return instance;
	}

	public void login(String userName, String password, EMCallBack callBack)
	{
		callBack.onSuccess();
	}

	public EMChatOptions getChatOptions()
	{
		return chatOptions;
	}

	public void addGroupMessageListener(String groupId, EMMessageListener listener)
	{
		synchronized (groupListeners)
		{
			List<EMMessageListener> listeners = groupListeners.get(groupId);
			if (listeners == null)
			{
				listeners = new ArrayList<EMMessageListener>();
				groupListeners.put(groupId, listeners);
			}
			if (!listeners.contains(listener))
			{
				listeners.add(listener);
			}
		}
	}

	public void removeGroupMessageListener(String groupId, EMMessageListener listener)
	{
		synchronized (groupListeners)
		{
			List<EMMessageListener> listeners = groupListeners.get(groupId);
			if (listeners != null)
			{
				listeners.remove(listener);
			}
		}
	}

	/** Marks the message sent and hands a received copy to every listener of its group, the sender's own included. */
	public void sendMessage(EMMessage message, EMCallBack callBack)
	{
		List<EMMessageListener> listeners = null;
		synchronized (groupListeners)
		{
			List<EMMessageListener> registered = groupListeners.get(message.to);
			listeners = registered == null ? new ArrayList<EMMessageListener>() : new ArrayList<EMMessageListener>(registered);
		}
		message.status = EMMessage.Status.SUCCESS;
		for (EMMessageListener listener : listeners)
		{
			listener.onMessageReceived(message.receivedCopy());
		}
		callBack.onSuccess();
	}
}
