/*
 * Holds a recommending user's record as fifteen string fields, each with a getter and setter that
 * store and return the value unchanged. There is no parsing, checking or derived state.
 */
package com.zx.vlearning.activitys.knowledgebank.models;

import com.cyberway.frame.models.BaseModel;

/**
 * 知识宝库 推荐人Model
 */
public class KBRecomUserModel extends BaseModel {

	/**
	 * Every field starts as null, meaning not set. Times, state and the VIP flag are all kept as
	 * strings with no format enforced, so readers must parse them and handle null.
	 */
	private String id = null;
	/**
	 * The accessors are spelled getBVip and setBVip with a capital B, while KBStudyModel's similar
	 * field uses getBvip and setBvip. Code that works with both classes cannot treat these names
	 * as the same.
	 */
	private String bVip = null;
	private String createTime = null;
	private String userAlia = null;
	private String memo = null;
	private String acceptUserId = null;
	private String userId = null;
	private String state = null;
	private String brPic = null;
	/**
	 * beginTime, endTime and createTime are stored independently, and no check is made here that
	 * beginTime precedes endTime.
	 */
	private String beginTime = null;
	private String userFullName = null;
	private String avatar = null;
	private String brUserName = null;
	private String endTime = null;
	private String userExamId = null;
	
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getBVip() {
		return bVip;
	}

	public void setBVip(String bVip) {
		this.bVip = bVip;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getUserAlia() {
		return userAlia;
	}

	public void setUserAlia(String userAlia) {
		this.userAlia = userAlia;
	}

	public String getMemo() {
		return memo;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}

	public String getAcceptUserId() {
		return acceptUserId;
	}

	public void setAcceptUserId(String acceptUserId) {
		this.acceptUserId = acceptUserId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getBrPic() {
		return brPic;
	}

	public void setBrPic(String brPic) {
		this.brPic = brPic;
	}

	public String getBeginTime() {
		return beginTime;
	}

	public void setBeginTime(String beginTime) {
		this.beginTime = beginTime;
	}

	public String getUserFullName() {
		return userFullName;
	}

	public void setUserFullName(String userFullName) {
		this.userFullName = userFullName;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getBrUserName() {
		return brUserName;
	}

	public void setBrUserName(String brUserName) {
		this.brUserName = brUserName;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getUserExamId() {
		return userExamId;
	}

	public void setUserExamId(String userExamId) {
		this.userExamId = userExamId;
	}
}
