/*
 * Holds one group of a learning circle as an ID and a display name, both plain strings with
 * get/set pairs and no checks.
 */
package com.zx.vlearning.activitys.alumnibook.model;

import com.cyberway.frame.models.BaseModel;

/**
 * 童学录中学习圈下的分组（组织、讨论组）
 */
public class AlumniBookCircleModel extends BaseModel {
	private String circleID;
	private String circleName;

	public String getCircleID() {
		return circleID;
	}

	public void setCircleID(String circleID) {
		this.circleID = circleID;
	}

	public String getCircleName() {
		return circleName;
	}

	public void setCircleName(String circleName) {
		this.circleName = circleName;
	}
}
