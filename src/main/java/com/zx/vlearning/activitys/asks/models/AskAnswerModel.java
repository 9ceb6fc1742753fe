/*
 * Holds one question with its author fields and two child lists built from JSON array strings.
 * setReplys turns each element into an AnswerModel and setImages turns each into an ImageModel,
 * each filled with setDatas on one JSONObject. Both lists start empty and are swapped for new ones
 * on each set call, so getReplys and getImageList never return null. Counts such as replyCount and
 * point are strings.
 */
package com.zx.vlearning.activitys.asks.models;

import com.cyberway.frame.models.BaseModel;
import com.cyberway.frame.utils.LogUtil;
import com.cyberway.frame.utils.StringUtil;
import com.zx.vlearning.model.ImageModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * One question; state "0" is open. Its replies come under the key "replys", its pictures under "images".
 */
public class AskAnswerModel extends BaseModel {
	private String id;
	private String userId;
	private String content;
	private String state;
	private String createDate;
	private String vip;
	private String avatarSrc;
	private String fullName;
	private String recommend;
	private String point;
	/**
	 * Stored separately and not recomputed from replys, so it can differ from getReplys().size().
	 */
	private String replyCount;
	private static final String TAG = "AskAnswerModel";
	/**
	 * Initialised empty so readers get a usable list even before any reply data arrives.
	 */
	private List<AnswerModel> replys = new ArrayList<AnswerModel>();
	private List<ImageModel> imageList = new ArrayList<ImageModel>();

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

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getCreateDate() {
		return createDate;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	public String getVip() {
		return vip;
	}

	public void setVip(String vip) {
		this.vip = vip;
	}

	public String getAvatarSrc() {
		return avatarSrc;
	}

	public void setAvatarSrc(String avatarSrc) {
		this.avatarSrc = avatarSrc;
	}

	public String getFullName() {
		return fullName;
	}

	public void setFullName(String fullName) {
		this.fullName = fullName;
	}

	public String getRecommend() {
		return recommend;
	}

	public void setRecommend(String recommend) {
		this.recommend = recommend;
	}

	public String getPoint() {
		return point;
	}

	public void setPoint(String point) {
		this.point = point;
	}

	public String getReplyCount() {
		return replyCount;
	}

	public void setReplyCount(String replyCount) {
		this.replyCount = replyCount;
	}

	public List<AnswerModel> getReplys() {
		return replys;
	}

	/**
	 * Takes the replies as a JSON array string and always replaces the list.
	 */
	public void setReplys(String strReplys) {
		// A new list is created before anything is parsed, so an empty input leaves an empty list.
		// A list obtained earlier from getReplys keeps its old contents.
		replys = new ArrayList<AnswerModel>();
		if (!StringUtil.isEmpty(strReplys)) {
			try {
				JSONArray jsonArray = new JSONArray(strReplys);
				for (int i = 0; i < jsonArray.length(); i++) {
					AnswerModel answerModel = new AnswerModel();
					answerModel.setDatas(jsonArray.getJSONObject(i));
					replys.add(answerModel);
				}
			} catch (JSONException e) {
				LogUtil.e(TAG, e.getMessage());
			}
		}
	}

	public List<ImageModel> getImageList() {
		return imageList;
	}

	/**
	 * Takes the images as a JSON array string and always replaces the list.
	 */
	public void setImages(String strImages) {
		// Same replace-then-parse rule as setReplys: an empty input leaves an empty image list.
		imageList = new ArrayList<ImageModel>();
		if (!StringUtil.isEmpty(strImages)) {
			try {
				JSONArray jsonArray = new JSONArray(strImages);
				for (int i = 0; i < jsonArray.length(); i++) {
					ImageModel imageModel = new ImageModel();
					imageModel.setDatas(jsonArray.getJSONObject(i));
					imageList.add(imageModel);
				}
			} catch (JSONException e) {
				LogUtil.e(TAG, e.getMessage());
			}
		}
	}

}
