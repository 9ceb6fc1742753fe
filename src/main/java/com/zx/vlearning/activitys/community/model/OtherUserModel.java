/*
 * Holds another user's profile as plain string fields with get/set pairs. No field is derived from
 * another, and nothing is validated or defaulted, so any value that is never set stays null.
 */
package com.zx.vlearning.activitys.community.model;

import com.cyberway.frame.models.BaseModel;

/**
 * Another user's profile, as shown on his personal centre and profile card.
 */
public class OtherUserModel extends BaseModel {
	private String id;
	/**
	 * loginName, fullName and alias are three independent name fields; the class does not choose
	 * among them for display.
	 */
	private String loginName;
	private String fullName;
	private String alias;
	private String avatar;
	private String intro;
	/**
	 * A string, not a boolean or number, so compare it as text.
	 */
	private String vip;
	/**
	 * Kept as received text, with no mapping to a fixed set of values here.
	 */
	private String businessType;
	/**
	 * Address and the fields below are free text stored exactly as set, with no trimming or length
	 * checks.
	 */
	private String address;
	private String occupation;
	private String industry;
	private String education;
	private String employment;
	private String achievement;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getLoginName() {
		return loginName;
	}

	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}

	public String getFullName() {
		return fullName;
	}

	public void setFullName(String fullName) {
		this.fullName = fullName;
	}

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getIntro() {
		return intro;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public String getVip() {
		return vip;
	}

	public void setVip(String vip) {
		this.vip = vip;
	}

	public String getBusinessType() {
		return businessType;
	}

	public void setBusinessType(String businessType) {
		this.businessType = businessType;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getOccupation() {
		return occupation;
	}

	public void setOccupation(String occupation) {
		this.occupation = occupation;
	}

	public String getIndustry() {
		return industry;
	}

	public void setIndustry(String industry) {
		this.industry = industry;
	}

	public String getEducation() {
		return education;
	}

	public void setEducation(String education) {
		this.education = education;
	}

	public String getEmployment() {
		return employment;
	}

	public void setEmployment(String employment) {
		this.employment = employment;
	}

	public String getAchievement() {
		return achievement;
	}

	public void setAchievement(String achievement) {
		this.achievement = achievement;
	}

}
