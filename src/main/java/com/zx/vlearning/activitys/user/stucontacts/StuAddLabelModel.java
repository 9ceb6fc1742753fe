/*
 * Plain data holder for an item with an id, a display name and a memo, all strings that are set
 * and read through its getters and setters.
 */
package com.zx.vlearning.activitys.user.stucontacts;

import com.cyberway.frame.models.BaseModel;

/**
 * 群组、讨论组、标签
 */
public class StuAddLabelModel extends BaseModel {
	private String objId;
	private String objName;
	private String memo;

	public String getObjId() {
		return objId;
	}

	public void setObjId(String objId) {
		this.objId = objId;
	}

	public String getObjName() {
		return objName;
	}

	public void setObjName(String objName) {
		this.objName = objName;
	}

	public String getMemo() {
		return memo;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}
}
