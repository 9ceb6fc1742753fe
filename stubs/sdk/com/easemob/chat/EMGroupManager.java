// Stand-in for the Easemob (环信) chat SDK: group membership kept in this process.
package com.easemob.chat;

import java.util.HashSet;
import java.util.Set;

import com.easemob.exceptions.EaseMobException;

public class EMGroupManager
{
	private static final EMGroupManager instance = new EMGroupManager();

	private final Set<String> joinedGroups = new HashSet<String>();

	private EMGroupManager()
	{
	}

	public static EMGroupManager getInstance()
	{
		return instance;
	}

	public synchronized void joinGroup(String groupId) throws EaseMobException
	{
		if (groupId == null)
		{
			throw new EaseMobException("群id为空");
		}
		joinedGroups.add(groupId);
	}
}
