/*
 * Holds one activity record as string fields, plus the related post and an optional list of nested
 * records. setBlog turns a string into a new SquareModel via setDatas. praiseModels has no initial
 * value, so getPraiseModels returns null until setPraiseModels is called.
 */
package com.zx.vlearning.activitys.community.model;

import com.cyberway.frame.models.BaseModel;

import java.util.List;

/**
 * A praise, gift, comment or @ record on a post (the post under the key "blog").
 * praiseModels and isOpened hold the expanded inner rows, kept on the client only.
 */
public class PraiseModel extends BaseModel {
	private String id;
	private String entityId;
	private String commentId;
	private String userId;
	private String userName;
	private String userPhoto;
	/**
	 * userPhoto and userAvatar are both kept; neither is filled from the other.
	 */
	private String userAvatar;
	private String vip;
	private String content;
	/**
	 * The record kind is a string; nothing here maps it to fixed values.
	 */
	private String recordType;
	/**
	 * A count kept as text; parse it before doing arithmetic.
	 */
	private String num;
	private String level;
	private String replyUserFullName;
	private String replyUserVip;
	private String createdDate;
	/**
	 * A string, not a boolean, so toggling or testing it is done by text comparison.
	 */
	private String isOpened;
	private SquareModel squareModel;
	/**
	 * Starts null, unlike the list fields of other models here, so callers must check or set it
	 * before iterating.
	 */
	private List<PraiseModel> praiseModels;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getEntityId() {
		return entityId;
	}

	public void setEntityId(String entityId) {
		this.entityId = entityId;
	}

	public String getCommentId() {
		return commentId;
	}

	public void setCommentId(String commentId) {
		this.commentId = commentId;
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

	public String getUserAvatar() {
		return userAvatar;
	}

	public void setUserAvatar(String userAvatar) {
		this.userAvatar = userAvatar;
	}

	public String getVip() {
		return vip;
	}

	public void setVip(String vip) {
		this.vip = vip;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getRecordType() {
		return recordType;
	}

	public void setRecordType(String recordType) {
		this.recordType = recordType;
	}

	public String getNum() {
		return num;
	}

	public void setNum(String num) {
		this.num = num;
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

	public String getIsOpened() {
		return isOpened;
	}

	public void setIsOpened(String isOpened) {
		this.isOpened = isOpened;
	}

	/**
	 * The post the record is about; null until setBlog has run.
	 */
	public SquareModel getSquareModel() {
		return squareModel;
	}

	public void setBlog(String blog) {
		// Each call builds a fresh SquareModel and replaces the reference, so a post object
		// obtained earlier keeps its old data.
		SquareModel squareModel1 = new SquareModel();
		squareModel1.setDatas(blog);
		this.squareModel = squareModel1;
	}

	public List<PraiseModel> getPraiseModels() {
		return praiseModels;
	}

	public void setPraiseModels(List<PraiseModel> praiseModels) {
		// Keeps the caller's list object itself, so later changes to that list show up here.
		this.praiseModels = praiseModels;
	}

}
