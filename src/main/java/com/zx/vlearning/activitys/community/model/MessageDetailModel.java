/*
 * Holds one chat message as plain string fields with get/set pairs. Nothing here checks that the
 * fields fit the message type.
 */
package com.zx.vlearning.activitys.community.model;

import com.cyberway.frame.models.BaseModel;

/**
 * One chat message; msgType "1" is text, "2" and "3" are pictures.
 */
public class MessageDetailModel extends BaseModel {
	private String id;
	/**
	 * Compared as text, so "1".equals(msgType) is the null-safe way to test it.
	 */
	private String msgType;
	/**
	 * Kept as the received text and never parsed into a date here.
	 */
	private String createdDate;
	private String userId;
	private String userName;
	private String userPhoto;
	private String content;
	/**
	 * A separate field from content; both stay null until set, whatever the type.
	 */
	private String mediaFile;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getMsgType() {
		return msgType;
	}

	public void setMsgType(String msgType) {
		this.msgType = msgType;
	}

	public String getCreatedDate() {
		return createdDate;
	}

	public void setCreatedDate(String createdDate) {
		this.createdDate = createdDate;
	}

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

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getMediaFile() {
		return mediaFile;
	}

	public void setMediaFile(String mediaFile) {
		this.mediaFile = mediaFile;
	}

}
