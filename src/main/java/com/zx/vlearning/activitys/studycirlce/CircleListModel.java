/*
 * Holds one study circle as nullable strings: id, name, icon, intro and member count, plus the
 * flags recommend, hot, joined and applyed and a circle type. Flags and counts are not parsed
 * here, so each reader decides what counts as set and must cope with null when a setter was never
 * called.
 */
package com.zx.vlearning.activitys.studycirlce;

import com.cyberway.frame.models.BaseModel;

/**
 * 学习圈Model
 */
public class CircleListModel extends BaseModel {

	private String id = null;
	private String name = null;
	private String icon = null;
	private String intro = null;
	private String memberCount = null;
	private String recommend = null;
	private String hot = null;
	/**
	 * joined and applyed are independent fields; no rule here links them, so any combination can
	 * be stored.
	 */
	private String joined = null;
	private String applyed = null;
	private String circleType = null;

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

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getIntro() {
		return intro;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public String getMemberCount() {
		return memberCount;
	}

	public void setMemberCount(String memberCount) {
		this.memberCount = memberCount;
	}

	public String getRecommend() {
		return recommend;
	}

	public void setRecommend(String recommend) {
		this.recommend = recommend;
	}

	public String getHot() {
		return hot;
	}

	public void setHot(String hot) {
		this.hot = hot;
	}

	public String getJoined() {
		return joined;
	}

	public void setJoined(String joined) {
		this.joined = joined;
	}

	public String getApplyed() {
		return applyed;
	}

	public void setApplyed(String applyed) {
		this.applyed = applyed;
	}

	public String getCircleType() {
		return circleType;
	}

	public void setCircleType(String circleType) {
		this.circleType = circleType;
	}
}
