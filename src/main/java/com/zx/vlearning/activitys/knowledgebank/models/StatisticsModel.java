/*
 * Holds one row of per-user results: a record id, the user's id, full name and intro, and a score,
 * all stored as nullable strings. The score is text, so sorting or summing it needs a parse by the
 * reader, and any field read before its setter runs is null.
 */
package com.zx.vlearning.activitys.knowledgebank.models;

import com.cyberway.frame.models.BaseModel;

public class StatisticsModel extends BaseModel {

	private String id = null;
	private String userId = null;
	private String userFullName = null;
	private String score = null;
	private String userIntro = null;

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

	public String getUserFullName() {
		return userFullName;
	}

	public void setUserFullName(String userFullName) {
		this.userFullName = userFullName;
	}

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}

	public String getUserIntro() {
		return userIntro;
	}

	public void setUserIntro(String userIntro) {
		this.userIntro = userIntro;
	}

}
