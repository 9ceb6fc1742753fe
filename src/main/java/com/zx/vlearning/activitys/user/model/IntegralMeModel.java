/*
 * Holds one item offered for points: its id, an intro, a picture path and a point cost, each a
 * nullable string. picPath is stored as given, with no base URL added here.
 */
package com.zx.vlearning.activitys.user.model;

import com.cyberway.frame.models.BaseModel;

/**
 * 积分商城的兑换/抽奖商品
 */
public class IntegralMeModel extends BaseModel {
	private String id;
	private String intro;
	private String picPath;
	private String point;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getIntro() {
		return intro;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public String getPicPath() {
		return picPath;
	}

	public void setPicPath(String picPath) {
		this.picPath = picPath;
	}

	public String getPoint() {
		return point;
	}

	public void setPoint(String point) {
		this.point = point;
	}
}
