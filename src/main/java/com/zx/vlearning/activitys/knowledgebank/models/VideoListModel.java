/*
 * Holds a video's display name and its uri as two nullable strings; the uri is stored exactly as
 * set, without parsing.
 */
package com.zx.vlearning.activitys.knowledgebank.models;

import com.cyberway.frame.models.BaseModel;

public class VideoListModel extends BaseModel {

	private String name = null;
	private String uri = null;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUri() {
		return uri;
	}

	public void setUri(String uri) {
		this.uri = uri;
	}

}
