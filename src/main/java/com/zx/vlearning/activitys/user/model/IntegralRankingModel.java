/*
 * Holds one leaderboard row as three nullable strings: full name, total points and avatar path. No
 * ordering is done here; totalPoint is text, so a string sort would put "9" after "10".
 */
package com.zx.vlearning.activitys.user.model;

import com.cyberway.frame.models.BaseModel;

/**
 * 积分排行榜
 */
public class IntegralRankingModel extends BaseModel {
	private String fullName;
	private String totalPoint;
	private String avatar;

	public String getFullName() {
		return fullName;
	}

	public void setFullName(String fullName) {
		this.fullName = fullName;
	}

	public String getTotalPoint() {
		return totalPoint;
	}

	public void setTotalPoint(String totalPoint) {
		this.totalPoint = totalPoint;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
}
