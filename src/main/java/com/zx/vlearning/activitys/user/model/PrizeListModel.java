/*
 * Holds one prize with an id, a name and a quantity, all nullable strings; unlike PrizeModel it
 * also carries an id.
 */
package com.zx.vlearning.activitys.user.model;

import com.cyberway.frame.models.BaseModel;

/**
 * 活动奖品
 */
public class PrizeListModel extends BaseModel {
	private String id;
	private String name;
	private String quantity;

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

	public String getQuantity() {
		return quantity;
	}

	public void setQuantity(String quantity) {
		this.quantity = quantity;
	}
}
