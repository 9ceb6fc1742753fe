/*
 * Holds one group chat as string fields and a member list. setGroupMembers builds that list from a
 * JSON array string, one GroupMembersModel per element filled through setDatas. The list starts
 * empty and is replaced on each call, so getGroupMembersModels never returns null.
 */
package com.zx.vlearning.activitys.community.model;

import com.cyberway.frame.models.BaseModel;
import com.cyberway.frame.utils.LogUtil;
import com.cyberway.frame.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * A group chat with its members.
 */
public class ChatModel extends BaseModel {
	private String id;
	private String groupName;
	/**
	 * The member count is a string of its own and is not derived from groupMembersModels, so the
	 * two can disagree.
	 */
	private String groupMenberNum;
	private String ownerId;
	private String groupRule;
	private static final String TAG = "ChatModel";
	/**
	 * Initialised empty so readers get a usable list before any member data arrives.
	 */
	private List<GroupMembersModel> groupMembersModels = new ArrayList<GroupMembersModel>();

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public String getGroupMenberNum() {
		return groupMenberNum;
	}

	public void setGroupMenberNum(String groupMenberNum) {
		this.groupMenberNum = groupMenberNum;
	}

	public String getOwnerId() {
		return ownerId;
	}

	public void setOwnerId(String ownerId) {
		this.ownerId = ownerId;
	}

	public String getGroupRule() {
		return groupRule;
	}

	public void setGroupRule(String groupRule) {
		this.groupRule = groupRule;
	}

	public List<GroupMembersModel> getGroupMembersModels() {
		return groupMembersModels;
	}

	/**
	 * Takes the members as a JSON array string and always replaces the list.
	 */
	public void setGroupMembers(String strMembers) {
		// A fresh list is made first, so an empty input clears the members, and lists handed out
		// earlier are left untouched.
		groupMembersModels = new ArrayList<GroupMembersModel>();
		if (!StringUtil.isEmpty(strMembers)) {
			try {
				JSONArray jsonArray = new JSONArray(strMembers);
				for (int i = 0; i < jsonArray.length(); i++) {
					GroupMembersModel membersModel = new GroupMembersModel();
					membersModel.setDatas(jsonArray.getJSONObject(i));
					groupMembersModels.add(membersModel);
				}
			} catch (JSONException e) {
				LogUtil.e(TAG, e.getMessage());
			}
		}
	}

}
