/*
 * Holds one point-history entry: a creation time, a title, a point value and a description, all
 * plain strings that are null until set. The point value stays text, so any sign handling or sum
 * is left to its reader.
 */
package com.zx.vlearning.activitys.user.model;

import com.cyberway.frame.models.BaseModel;

/**
 * 积分记录
 */
public class IntegralGoalsModel extends BaseModel {
	private String createTime;
	private String title;
	private String point;
	private String desc;

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getPoint() {
		return point;
	}

	public void setPoint(String point) {
		this.point = point;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}
}
