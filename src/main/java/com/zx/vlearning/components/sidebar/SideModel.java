/*
 * Plain bean for one side-index entry; toString gives only the name.
 */
package com.zx.vlearning.components.sidebar;

import com.cyberway.frame.models.BaseModel;

/**
 * 侧边索引列表的条目：名称及其拼音首字母
 */
public class SideModel extends BaseModel {

	/**
	 * Empty-string defaults mean getters return null only after a setter is passed null.
	 */
	private String header = "";
	private String username = "";

	public String getHeader() {
		return header;
	}

	public void setHeader(String header) {
		this.header = header;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	/**
	 * 列表搜索按名称过滤
	 */
	@Override
	public String toString() {
		return username;
	}
}
