/*
 * Holds one user in a follow list: an id and a name, both null until set, plus a select flag that
 * starts false and changes only through setSelect.
 */
package com.zx.vlearning.model;

import com.cyberway.frame.models.BaseModel;

/**
 * 关注用户Model
 */
public class AttentionUserModel extends BaseModel {

	private String id = null;
	private String name = null;
	private boolean select = false;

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

	public boolean isSelect() {
		return select;
	}

	public void setSelect(boolean select) {
		this.select = select;
	}
}
