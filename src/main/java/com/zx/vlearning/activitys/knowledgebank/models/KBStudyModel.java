/*
 * Holds one record as string fields plus a nested CourseDTOModel, which setCourseDTO builds from
 * JSON object text. Every other setter stores its value unchanged. The class is Serializable, so
 * an instance, including its nested course model, can be written with standard Java serialization.
 */
package com.zx.vlearning.activitys.knowledgebank.models;

import com.cyberway.frame.models.BaseModel;
import com.cyberway.frame.utils.LogUtil;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Default serialization writes every non-transient instance field, including TAG and courseModel,
 * so a non-null courseModel must itself be serializable. No serialVersionUID is declared, so the
 * stream version is computed from the class structure, and changing the fields changes it.
 */
public class KBStudyModel extends BaseModel implements Serializable{

	private final String TAG = "KBStudyModel";
	private String userId = null;
	private String id = null;
	private String memo = null;
	private String userFullName = null;
	private String userAlia = null;
	private String userAvatar = null;
	/**
	 * vip and bvip are separate fields with separate setters; nothing here keeps them in
	 * agreement.
	 */
	private String vip = null;
	/**
	 * Stored as given; nothing here computes it from createTime or endTime.
	 */
	private String timeDiff = null;
	private String userExamId = null;
	private String createTime = null;
	private String endTime = null;
	private String acceptUserId = null;
	private CourseDTOModel courseModel = null;
	private String state = null;
	private String brpic = null;
	private String downloadNumber = null;
	private String hot = null;
	private String brUserName = null;
	// 是否是VIP
	private String bvip = null;
	
	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getMemo() {
		return memo;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}

	public String getUserFullName() {
		return userFullName;
	}

	public void setUserFullName(String userFullName) {
		this.userFullName = userFullName;
	}

	public String getUserAlia() {
		return userAlia;
	}

	public void setUserAlia(String userAlia) {
		this.userAlia = userAlia;
	}

	public String getUserAvatar() {
		return userAvatar;
	}

	public void setUserAvatar(String userAvatar) {
		this.userAvatar = userAvatar;
	}

	public String getVip() {
		return vip;
	}

	public void setVip(String vip) {
		this.vip = vip;
	}

	public String getTimeDiff() {
		return timeDiff;
	}

	public void setTimeDiff(String timeDiff) {
		this.timeDiff = timeDiff;
	}

	public String getUserExamId() {
		return userExamId;
	}

	public void setUserExamId(String userExamId) {
		this.userExamId = userExamId;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getAcceptUserId() {
		return acceptUserId;
	}

	public void setAcceptUserId(String acceptUserId) {
		this.acceptUserId = acceptUserId;
	}

	/**
	 * Returns null until setCourseDTO has been called. After that it is never null, even if
	 * parsing failed.
	 */
	public CourseDTOModel getCourseModel() {
		return courseModel;
	}

	/**
	 * The new CourseDTOModel is assigned before parsing. If the text is not a valid JSON object,
	 * the constructor throws, setDatas never runs, and the field holds an empty model rather than
	 * the previous one or null. Each call replaces any earlier model.
	 */
	public void setCourseDTO(String courseDTO) {
		this.courseModel = new CourseDTOModel();
		JSONObject objJson = null;
		try {
			objJson = new JSONObject(courseDTO);
			courseModel.setDatas(objJson);
		} catch (JSONException e) {
			LogUtil.e(TAG, e.getMessage());
		}
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getBrpic() {
		return brpic;
	}

	public void setBrpic(String brpic) {
		this.brpic = brpic;
	}

	public String getDownloadNumber() {
		return downloadNumber;
	}

	public void setDownloadNumber(String downloadNumber) {
		this.downloadNumber = downloadNumber;
	}

	public String getHot() {
		return hot;
	}

	public void setHot(String hot) {
		this.hot = hot;
	}

	public String getBrUserName() {
		return brUserName;
	}

	public void setBrUserName(String brUserName) {
		this.brUserName = brUserName;
	}

	public String getBvip() {
		return bvip;
	}

	/**
	 * The parameter is spelled bVip while the field is bvip; the accessor pair is getBvip and
	 * setBvip.
	 */
	public void setBvip(String bVip) {
		this.bvip = bVip;
	}

}
