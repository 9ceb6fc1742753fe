/*
 * Holds one row of a comment list as plain string fields with get/set pairs; nothing is parsed,
 * validated or defaulted here.
 */
package com.zx.vlearning.activitys.community.model;

import com.cyberway.frame.models.BaseModel;

/**
 * One comment (level "1") or reply to a comment in a comment list.
 */
public class CommentListModel extends BaseModel {
	private String id;
	private String userId;
	private String userName;
	private String userPhoto;
	private String vip;
	/**
	 * A string, so check it with "1".equals(level), which also handles a null level.
	 */
	private String level;
	private String replyUserFullName;
	/**
	 * The vip flags are strings like the rest, one for the commenter and one for the reply target,
	 * with no conversion.
	 */
	private String replyUserVip;
	/**
	 * Kept as the received text and never parsed into a date.
	 */
	private String createdDate;
	private String content;
	/**
	 * Stored apart from content, so one row can carry both texts; each stays null until set.
	 */
	private String replyContent;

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

	public String getVip() {
		return vip;
	}

	public void setVip(String vip) {
		this.vip = vip;
	}

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public String getReplyUserFullName() {
		return replyUserFullName;
	}

	public void setReplyUserFullName(String replyUserFullName) {
		this.replyUserFullName = replyUserFullName;
	}

	public String getReplyUserVip() {
		return replyUserVip;
	}

	public void setReplyUserVip(String replyUserVip) {
		this.replyUserVip = replyUserVip;
	}

	public String getCreatedDate() {
		return createdDate;
	}

	public void setCreatedDate(String createdDate) {
		this.createdDate = createdDate;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getReplyContent() {
		return replyContent;
	}

	public void setReplyContent(String replyContent) {
		this.replyContent = replyContent;
	}

}
