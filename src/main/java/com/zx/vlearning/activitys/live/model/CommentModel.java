/*
 * Holds one course comment as the commenter's photo path, name and content; fields start null, and
 * the content is stored raw with nothing expanded here.
 */
package com.zx.vlearning.activitys.live.model;

import com.cyberway.frame.models.BaseModel;

/**
 * 课程评论
 */
public class CommentModel extends BaseModel {

	private String userPhoto;	// 头像路径
	private String userName;
	private String content;	// 内容，可含[n]表情

	public String getUserPhoto() {
		return userPhoto;
	}

	public void setUserPhoto(String userPhoto) {
		this.userPhoto = userPhoto;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
