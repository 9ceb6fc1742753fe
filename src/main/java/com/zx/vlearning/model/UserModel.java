/*
 * Holds one user's profile as plain mutable fields for other code to fill through the setters and
 * read through the getters. Every field is a String that starts as null, and nothing is checked or
 * converted on the way in or out. Counts and points are kept as text too, so any reader that needs
 * a number must parse it and handle null or non-numeric values itself.
 */
package com.zx.vlearning.model;

import com.cyberway.frame.models.BaseModel;

/**
 * 用户信息Model
 */
public class UserModel extends BaseModel {

	/**
	 * id and userId are separate fields: setting one never touches the other, so callers must know
	 * which of the two a given source fills.
	 */
	private String id = null;
	private String userId = null;
	private String key = null;
	/**
	 * vip is a free string like the rest; no set of allowed values is enforced here.
	 */
	private String vip = null;
	private String fullName = null;
	/**
	 * alias is written by both setAlias and setUserAlias.
	 */
	private String alias = null;
	private String avatar = null;
	private String businessType = null;
	private String intro = null;
	private String tel = null;
	private String email = null;
	private String education = null;
	private String employment = null;
	private String address = null;
	private String occupation = null;
	private String industry = null;
	private String achievement = null;
	private String unitName = null;
	/**
	 * Gender is stored as given, with no fixed set of values.
	 */
	private String gender = null;
	/**
	 * totalPoint and point are numbers kept as text, null until set.
	 */
	private String totalPoint = null;
	private String point = null;
	/**
	 * This class has only setters for followerNum and followingNum, not getters.
	 */
	private String followerNum = null;
	private String followingNum = null;
	/**
	 * docTotal, videoTotal and activityTotal are counts stored as strings; a null here means the
	 * value was never set, not zero.
	 */
	private String docTotal = null;
	private String videoTotal = null;
	private String activityTotal = null;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getVip() {
		return vip;
	}

	public void setVip(String vip) {
		this.vip = vip;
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

	/**
	 * Writes the same alias field as setAlias, so a value given under either name ends up in
	 * alias, and whichever of the two setters runs last wins.
	 */
	public void setUserAlias(String userAlias) {
		this.alias = userAlias;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getBusinessType() {
		return businessType;
	}

	public void setBusinessType(String businessType) {
		this.businessType = businessType;
	}

	public String getIntro() {
		return intro;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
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

	public String getAchievement() {
		return achievement;
	}

	public void setAchievement(String achievement) {
		this.achievement = achievement;
	}

	public String getUnitName() {
		return unitName;
	}

	public void setUnitName(String unitName) {
		this.unitName = unitName;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getTotalPoint() {
		return totalPoint;
	}

	public void setTotalPoint(String totalPoint) {
		this.totalPoint = totalPoint;
	}

	public String getPoint() {
		return point;
	}

	public void setPoint(String point) {
		this.point = point;
	}

	public void setFollowerNum(String followerNum) {
		this.followerNum = followerNum;
	}

	public void setFollowingNum(String followingNum) {
		this.followingNum = followingNum;
	}

	public String getDocTotal() {
		return docTotal;
	}

	public void setDocTotal(String docTotal) {
		this.docTotal = docTotal;
	}

	public String getVideoTotal() {
		return videoTotal;
	}

	public void setVideoTotal(String videoTotal) {
		this.videoTotal = videoTotal;
	}

	public String getActivityTotal() {
		return activityTotal;
	}

	public void setActivityTotal(String activityTotal) {
		this.activityTotal = activityTotal;
	}
}
