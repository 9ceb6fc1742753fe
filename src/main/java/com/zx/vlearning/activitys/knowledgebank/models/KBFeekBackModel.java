/*
 * Holds one feedback entry as six nullable strings: the entry id, the author's id, name and photo,
 * the content and the created date. No field is checked or parsed, so a date or photo value is
 * handed on exactly as its setter received it.
 */
package com.zx.vlearning.activitys.knowledgebank.models;

import com.cyberway.frame.models.BaseModel;

public class KBFeekBackModel extends BaseModel {

	private String id = null;
	private String userId = null;
	private String userName = null;
	/**
	 * Stored as given; no base URL or default image is applied in this class.
	 */
	private String userPhoto = null;
	private String content = null;
	private String createdDate = null;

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

	public String getCreatedDate() {
		return createdDate;
	}

	public void setCreatedDate(String createdDate) {
		this.createdDate = createdDate;
	}

}
