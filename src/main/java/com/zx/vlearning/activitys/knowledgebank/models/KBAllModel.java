/*
 * Holds one listing record as twenty string fields, each with a getter and setter that store and
 * return the value unchanged. There is no parsing, validation or derived state, so any meaning
 * given to these values comes from the code that sets and reads them.
 */
package com.zx.vlearning.activitys.knowledgebank.models;

import com.cyberway.frame.models.BaseModel;

public class KBAllModel extends BaseModel {

	/**
	 * All fields start as null, meaning not set. Counts such as downloadNumber, applyNumber and
	 * signNumber are strings, so callers must parse them before doing arithmetic and must handle
	 * null and non-numeric text.
	 */
	private String downloadNumber = null; // 下载人数
	private String id = null;
	private String studyType = null; // 学习方式
	private String applyNumber = null; // 申请人数
	private String userExamId = null;
	private String state = null;
	private String courseIntroduction = null; // 课程简介
	private String examId = null;
	private String downloaded = null;
	private String courseId = null;
	private String courseType = null;
	private String signNumber = null;
	private String courseName = null;
	/**
	 * hot, isNew, downloaded and recommend read like flags but are plain strings with no format
	 * enforced here. Comparisons must match exactly the text that was stored, and null is a
	 * possible value.
	 */
	private String hot = null;
	private String isNew = null;
	private String examType = null;
	private String avatarPic = null; // 头像
	private String userName = null;
	/**
	 * Kept as the original text; nothing here parses or orders dates, so sorting by this field as
	 * a string only works if the stored format sorts that way.
	 */
	private String createdDate = null;
	private String recommend = null; // 推荐

	
	public String getRecommend() {
		return recommend;
	}

	public void setRecommend(String recommend) {
		this.recommend = recommend;
	}

	public String getDownloadNumber() {
		return downloadNumber;
	}

	public void setDownloadNumber(String downloadNumber) {
		this.downloadNumber = downloadNumber;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getStudyType() {
		return studyType;
	}

	public void setStudyType(String studyType) {
		this.studyType = studyType;
	}

	public String getApplyNumber() {
		return applyNumber;
	}

	public void setApplyNumber(String applyNumber) {
		this.applyNumber = applyNumber;
	}

	public String getUserExamId() {
		return userExamId;
	}

	public void setUserExamId(String userExamId) {
		this.userExamId = userExamId;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getCourseIntroduction() {
		return courseIntroduction;
	}

	public void setCourseIntroduction(String courseIntroduction) {
		this.courseIntroduction = courseIntroduction;
	}

	public String getExamId() {
		return examId;
	}

	public void setExamId(String examId) {
		this.examId = examId;
	}

	public String getDownloaded() {
		return downloaded;
	}

	public void setDownloaded(String downloaded) {
		this.downloaded = downloaded;
	}

	public String getCourseId() {
		return courseId;
	}

	public void setCourseId(String courseId) {
		this.courseId = courseId;
	}

	public String getCourseType() {
		return courseType;
	}

	public void setCourseType(String courseType) {
		this.courseType = courseType;
	}

	public String getSignNumber() {
		return signNumber;
	}

	public void setSignNumber(String signNumber) {
		this.signNumber = signNumber;
	}

	public String getCourseName() {
		return courseName;
	}

	public void setCourseName(String courseName) {
		this.courseName = courseName;
	}

	public String getHot() {
		return hot;
	}

	public void setHot(String hot) {
		this.hot = hot;
	}

	public String getExamType() {
		return examType;
	}

	public void setExamType(String examType) {
		this.examType = examType;
	}

	public String getIsNew() {
		return isNew;
	}

	/**
	 * Accessors are named getIsNew and setIsNew after the field isNew, not isNew or setNew.
	 */
	public void setIsNew(String isNew) {
		this.isNew = isNew;
	}

	public String getAvatarPic() {
		return avatarPic;
	}

	public void setAvatarPic(String avatarPic) {
		this.avatarPic = avatarPic;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getCreatedDate() {
		return createdDate;
	}

	public void setCreatedDate(String createdDate) {
		this.createdDate = createdDate;
	}

}
