/*
 * Describes one live course as plain strings filled by setters, with flags and counts such as
 * state, isApply, hot and fileCount also kept as text. The only part built on the client is
 * imageUrls, a list that starts empty, grows through addURL and is read through getImageUrls.
 */
package com.zx.vlearning.activitys.live.model;

import com.cyberway.frame.models.BaseModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 直播课程。The slide URLs are built on the client with addURL; the other fields come from the server.
 */
public class LiveCircleModel extends BaseModel {

	private String id;
	private String name;	// 课程名称
	private String teacher;	// 讲师
	private String introduction;	// 简介(HTML)
	private String avatar;	// 头像路径
	/**
	 * Text, not a number, so any arithmetic needs a parse that copes with null or non-digits.
	 */
	private String applyList;	// 报名人数
	/**
	 * Compared as text, so checks must use string equality such as "2".equals(state), never ==.
	 */
	private String state;	// 状态 0-4
	private String isApply;	// 是否已报名 0/1
	private String ownerId;	// 开课人id
	private String publisher;	// 发布人
	private String circleMemberState;	// 3:未加入该圈
	private String studyCircle;	// 学习圈id
	private String studyCircleName;	// 学习圈名称
	private String startTime;	// 开课时间
	private String hot;	// 是否热门
	private String easemobGroupId;	// 环信群id
	private String pptFile;	// 幻灯片路径前缀
	/**
	 * Not tied to imageUrls: nothing here checks that the number of added URLs matches this count.
	 */
	private String fileCount;	// 幻灯片张数
	/**
	 * Created with the object, so getImageUrls never returns null.
	 */
	private ArrayList<String> imageUrls = new ArrayList<String>();	// 幻灯片地址

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTeacher() {
		return teacher;
	}

	public void setTeacher(String teacher) {
		this.teacher = teacher;
	}

	public String getIntroduction() {
		return introduction;
	}

	public void setIntroduction(String introduction) {
		this.introduction = introduction;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getApplyList() {
		return applyList;
	}

	public void setApplyList(String applyList) {
		this.applyList = applyList;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getIsApply() {
		return isApply;
	}

	public void setIsApply(String isApply) {
		this.isApply = isApply;
	}

	public String getOwnerId() {
		return ownerId;
	}

	public void setOwnerId(String ownerId) {
		this.ownerId = ownerId;
	}

	public String getPublisher() {
		return publisher;
	}

	public void setPublisher(String publisher) {
		this.publisher = publisher;
	}

	public String getCircleMemberState() {
		return circleMemberState;
	}

	public void setCircleMemberState(String circleMemberState) {
		this.circleMemberState = circleMemberState;
	}

	public String getStudyCircle() {
		return studyCircle;
	}

	public void setStudyCircle(String studyCircle) {
		this.studyCircle = studyCircle;
	}

	public String getStudyCircleName() {
		return studyCircleName;
	}

	public void setStudyCircleName(String studyCircleName) {
		this.studyCircleName = studyCircleName;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getHot() {
		return hot;
	}

	public void setHot(String hot) {
		this.hot = hot;
	}

	public String getEasemobGroupId() {
		return easemobGroupId;
	}

	public void setEasemobGroupId(String easemobGroupId) {
		this.easemobGroupId = easemobGroupId;
	}

	public String getPptFile() {
		return pptFile;
	}

	public void setPptFile(String pptFile) {
		this.pptFile = pptFile;
	}

	public String getFileCount() {
		return fileCount;
	}

	public void setFileCount(String fileCount) {
		this.fileCount = fileCount;
	}

	/**
	 * Appends at the end with no duplicate check; order follows the calls, so three calls fill
	 * indexes 0, 1 and 2, and the same URL added twice is stored twice.
	 */
	public void addURL(String url) {
		imageUrls.add(url);
	}

	/**
	 * Returns the field itself, not a copy, so a caller that changes the list changes this model
	 * too.
	 */
	public List<String> getImageUrls() {
		return imageUrls;
	}
}
