/*
 * Holds three text fields of one course entry (owner name, name, introduction) with get/set pairs.
 */
package com.zx.vlearning.activitys.community.model;

import com.cyberway.frame.models.BaseModel;

/**
 * A document, video or activity course of a user.
 */
public class DocModel extends BaseModel {
	private String userName;
	/**
	 * Stored as received; no length limit or trimming is applied here.
	 */
	private String courseIntroduction;
	private String courseName;

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getCourseIntroduction() {
		return courseIntroduction;
	}

	public void setCourseIntroduction(String courseIntroduction) {
		this.courseIntroduction = courseIntroduction;
	}

	public String getCourseName() {
		return courseName;
	}

	public void setCourseName(String courseName) {
		this.courseName = courseName;
	}

}
