/*
 * Holds a prize as a name and a quantity, both strings that start null; the quantity stays text,
 * so any numeric use needs a parse.
 */
package com.zx.vlearning.activitys.knowledgebank.models;

import com.cyberway.frame.models.BaseModel;

public class PrizeModel extends BaseModel {

	private String name = null;
	private String quantity = null;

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
