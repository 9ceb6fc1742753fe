/*
 * Holds one user entry of a chat group as string fields with get/set pairs; ChatModel builds one
 * per element of its members array.
 */
package com.zx.vlearning.activitys.community.model;

import com.cyberway.frame.models.BaseModel;

/**
 * A member of a group chat, or a followed user that can be invited.
 */
public class GroupMembersModel extends BaseModel {
	private String userId;
	private String userName;
	private String userPhoto;
	/**
	 * A string flag, not a boolean, so compare it as text.
	 */
	private String vip;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserPhoto() {
		return userPhoto;
	}

	public void setUserPhoto(String userPhoto) {
		this.userPhoto = userPhoto;
	}

	public String getVip() {
		return vip;
	}

	public void setVip(String vip) {
		this.vip = vip;
	}

}
