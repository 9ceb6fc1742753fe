// Stand-in for the Easemob (环信) chat SDK: receives the messages of a group.
package com.easemob.chat;

public interface EMMessageListener
{
	void onMessageReceived(EMMessage message);
}
