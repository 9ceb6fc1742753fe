/*
 * Holds one item with an id, a title and a creation time, all kept as strings that stay null until
 * their setters run; no date parsing happens here.
 */
package com.zx.vlearning.activitys.knowledgebank;

import com.cyberway.frame.models.BaseModel;

public class TestModel extends BaseModel {

	private String id = null;
	private String title = null;
	private String createTime = null;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

}
