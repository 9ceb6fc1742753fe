/*
 * Holds one note as three nullable strings, its id, the writer's user name and the note content,
 * each set and read through plain accessors with no checks.
 */
package com.zx.vlearning.activitys.knowledgebank.models;

import com.cyberway.frame.models.BaseModel;

public class KBNoteModel extends BaseModel {

	private String id = null;
	private String userName = null;
	private String content = null;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

}
