/*
 * Holds one alumni-book contact as plain string fields with get/set pairs. Flags such as isAdmin,
 * circleMaster and isVirtual are strings, not booleans, so callers compare text values.
 */
package com.zx.vlearning.activitys.alumnibook.model;

import com.cyberway.frame.models.BaseModel;

/**
 * 童学录联系人
 */
public class Contact extends BaseModel {
	private String id;
	private String name;
	private String mobile;
	private String avatar;
	private String circleName;
	private String isAdmin;
	private String circleMaster;
	private String isVirtual;
	/**
	 * Nothing here derives this value; whoever fills it chooses it, for example the "A"–"Z" or "#"
	 * result of PinyinUtils.getAlpha, which matches the default letters of ListSideBar.
	 */
	private String sortLetters;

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

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getCircleName() {
		return circleName;
	}

	public void setCircleName(String circleName) {
		this.circleName = circleName;
	}

	public String getIsAdmin() {
		return isAdmin;
	}

	public void setIsAdmin(String isAdmin) {
		this.isAdmin = isAdmin;
	}

	public String getCircleMaster() {
		return circleMaster;
	}

	public void setCircleMaster(String circleMaster) {
		this.circleMaster = circleMaster;
	}

	public String getIsVirtual() {
		return isVirtual;
	}

	public void setIsVirtual(String isVirtual) {
		this.isVirtual = isVirtual;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}
}
