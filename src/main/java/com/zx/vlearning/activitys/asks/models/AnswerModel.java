/*
 * Holds one answer as plain string fields with get/set pairs. AskAnswerModel.setReplys builds one
 * of these for each element of a JSON array and fills it with setDatas. Several name fields
 * (userAlias, userFullName, fullName) and picture fields (userPhoto, avatarSrc) sit side by side.
 * This class does not choose among them, and any field that is never set stays null.
 */
package com.zx.vlearning.activitys.asks.models;

import com.cyberway.frame.models.BaseModel;

/**
 * One answer to a question; state "0" is not accepted, "1" accepted.
 */
public class AnswerModel extends BaseModel {
	private String id;
	private String userId;
	private String content;
	/**
	 * A string, so it must be compared as text; "1".equals(state) also copes with null.
	 */
	private String state;
	/**
	 * Kept as the received text and never parsed into a date here.
	 */
	private String createDate;
	/**
	 * Also a string flag, with no conversion or default.
	 */
	private String vip;
	private String userPhoto;
	private String userAlias;
	private String avatarSrc;
	private String userFullName;
	private String fullName;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getCreateDate() {
		return createDate;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	public String getVip() {
		return vip;
	}

	public void setVip(String vip) {
		this.vip = vip;
	}

	public String getUserPhoto() {
		return userPhoto;
	}

	public void setUserPhoto(String userPhoto) {
		this.userPhoto = userPhoto;
	}

	public String getUserAlias() {
		return userAlias;
	}

	public void setUserAlias(String userAlias) {
		this.userAlias = userAlias;
	}

	public String getAvatarSrc() {
		return avatarSrc;
	}

	public void setAvatarSrc(String avatarSrc) {
		this.avatarSrc = avatarSrc;
	}

	public String getUserFullName() {
		return userFullName;
	}

	public void setUserFullName(String userFullName) {
		this.userFullName = userFullName;
	}

	public String getFullName() {
		return fullName;
	}

	public void setFullName(String fullName) {
		this.fullName = fullName;
	}

}
