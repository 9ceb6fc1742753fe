/*
 * Carries a course together with its linked exam: course id, name and introduction, plus exam id,
 * user exam id and exam type, all as nullable strings with plain accessors. It is the only model
 * in this package that implements Serializable, the marker Java serialization and Intent
 * serializable extras need.
 */
package com.zx.vlearning.activitys.knowledgebank.models;

import com.cyberway.frame.models.BaseModel;

import java.io.Serializable;

/**
 * Because Serializable is declared here, any field added later must itself be serializable or
 * marked transient, or writing an instance fails.
 */
public class CourseDTOModel extends BaseModel implements Serializable {

	private String courseId = null;
	private String courseName = null;
	private String courseIntroduction = null;
	private String examId = null;
	private String userExamId = null;
	private String examType = null;

	public String getCourseId() {
		return courseId;
	}

	public void setCourseId(String courseId) {
		this.courseId = courseId;
	}

	public String getCourseName() {
		return courseName;
	}

	public void setCourseName(String courseName) {
		this.courseName = courseName;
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

	public String getUserExamId() {
		return userExamId;
	}

	public void setUserExamId(String userExamId) {
		this.userExamId = userExamId;
	}

	public String getExamType() {
		return examType;
	}

	public void setExamType(String examType) {
		this.examType = examType;
	}

}
