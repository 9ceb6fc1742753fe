/*
 * Holds one entry of a post's comments array as three plain string fields with get/set pairs.
 */
package com.zx.vlearning.activitys.community.model;

import com.cyberway.frame.models.BaseModel;

/**
 * One comment inside a post's "comments" array.
 */
public class CommentModel extends BaseModel {
	private String userFullName;
	/**
	 * Like the other fields it stays null until set, so display text built from it must handle
	 * null.
	 */
	private String replyUserFullName;
	private String content;

	public String getUserFullName() {
		return userFullName;
	}

	public void setUserFullName(String userFullName) {
		this.userFullName = userFullName;
	}

	public String getReplyUserFullName() {
		return replyUserFullName;
	}

	public void setReplyUserFullName(String replyUserFullName) {
		this.replyUserFullName = replyUserFullName;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

}
