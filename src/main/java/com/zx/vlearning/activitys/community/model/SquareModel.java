/*
 * Holds one community post as string fields plus three derived parts: a list of images, a list of
 * comments and a nested post for a reposted item. Most fields are plain string getters and
 * setters, counts and yes/no flags included, so callers must parse those values themselves.
 * setImages, setComments and setShareBlog instead take JSON text and build the derived objects,
 * handing each element to that model's setDatas. The two list getters return null until their
 * setter has run once.
 */
package com.zx.vlearning.activitys.community.model;

import com.cyberway.frame.models.BaseModel;
import com.cyberway.frame.utils.LogUtil;
import com.cyberway.frame.utils.StringUtil;
import com.zx.vlearning.model.ImageModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class SquareModel extends BaseModel {
	/**
	 * Log tag used when image or comment JSON fails to parse.
	 */
	private static final String TAG = "SquareModel";

	private String content;
	private ArrayList<ImageModel> imageModels;
	private String shareContent;
	private String shareUrl;
	private String id;
	private String createdDate;
	private String userName;
	private String userId;
	private String userAlias;
	private String userPhoto;
	private String userTitle;	//	头衔
	private String followed;	//	是否关注
	private String praised;	// 点赞
	/**
	 * Flags such as commented and collected are stored exactly as received; no parsing or
	 * defaulting happens here.
	 */
	private String commented;
	private String collected;
	private String gift;//是否送礼
	private String liveCourse;//直播
	private String vip;//vip
	private String location;
	private ArrayList<CommentModel> commentModels;
	/**
	 * Built only by setShareBlog; stays null for a post that never received share data.
	 */
	private SquareModel squareModel;//转发
	private String original;	//是否原创
	/**
	 * Counts are strings as well, so a missing count stays null rather than becoming zero.
	 */
	private String praiseNum;
	private String totalPoint;//有多少点点
	private String giftNum;//多少人送礼
	private String commentNum;//多少评论
	/**
	 * Set independently of createdDate; neither value is derived from the other here.
	 */
	private String createdDateLong;
	private String studyCircleName;	//	学习圈名称
	private String targetId;	//	目标id
	private String targetType;	//	目标类型
	private String name;	//	话题名称
	private String introduction;	//	话题描述
	

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	/**
	 * Returns null until setImages has been called, and afterwards the list built by the latest
	 * call.
	 */
	public ArrayList<ImageModel> getImageModels() {
		return imageModels;
	}

	/**
	 * Parses a JSON array of image objects, and each element becomes one ImageModel through its
	 * setDatas. The list is replaced on every call, so an empty string leaves an empty list rather
	 * than the previous images. Example: a two-object array yields two entries; if the second
	 * element is not an object, the JSONException is logged and the list keeps only the first.
	 */
	public void setImages(String strImages) {
		imageModels = new ArrayList<ImageModel>();
		if(!StringUtil.isEmpty(strImages)){
			try {
				JSONArray jsonArray = new JSONArray(strImages);
				for (int i = 0; i < jsonArray.length(); i++) {
					ImageModel imageModel = new ImageModel();
					imageModel.setDatas(jsonArray.getJSONObject(i));
					imageModels.add(imageModel);
				}
			} catch (JSONException e) {
				// Parse errors are only logged; no exception reaches the caller.
				LogUtil.e(TAG, e.getMessage());
			}
			
		}
		
	}

	public String getPraiseNum() {
		return praiseNum;
	}

	public void setPraiseNum(String praiseNum) {
		this.praiseNum = praiseNum;
	}

	

	public String getCommented() {
		return commented;
	}

	public void setCommented(String commented) {
		this.commented = commented;
	}

	public String getPraised() {
		return praised;
	}

	public void setPraised(String praised) {
		this.praised = praised;
	}

	

	public String getShareUrl() {
		return shareUrl;
	}

	public void setShareUrl(String shareUrl) {
		this.shareUrl = shareUrl;
	}

	public String getCreatedDate() {
		return createdDate;
	}

	public void setCreatedDate(String createdDate) {
		this.createdDate = createdDate;
	}

	public String getCommentNum() {
		return commentNum;
	}

	public void setCommentNum(String commentNum) {
		this.commentNum = commentNum;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserAlias() {
		return userAlias;
	}

	public void setUserAlias(String userAlias) {
		this.userAlias = userAlias;
	}

	public String getUserPhoto() {
		return userPhoto;
	}

	public void setUserPhoto(String userPhoto) {
		this.userPhoto = userPhoto;
	}

	public String getUserTitle() {
		return userTitle;
	}

	public void setUserTitle(String userTitle) {
		this.userTitle = userTitle;
	}

	public String getFollowed() {
		return followed;
	}

	public void setFollowed(String followed) {
		this.followed = followed;
	}
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getCollected() {
		return collected;
	}
	public void setCollected(String collected) {
		this.collected = collected;
	}
	public String getGift() {
		return gift;
	}
	public void setGift(String gift) {
		this.gift = gift;
	}
	public String getTotalPoint() {
		return totalPoint;
	}
	public void setTotalPoint(String totalPoint) {
		this.totalPoint = totalPoint;
	}
	public String getGiftNum() {
		return giftNum;
	}
	public void setGiftNum(String giftNum) {
		this.giftNum = giftNum;
	}
	public String getVip() {
		return vip;
	}
	public void setVip(String vip) {
		this.vip = vip;
	}
	public String getLiveCourse() {
		return liveCourse;
	}
	public void setLiveCourse(String liveCourse) {
		this.liveCourse = liveCourse;
	}

	public String getShareContent() {
		return shareContent;
	}

	public void setShareContent(String shareContent) {
		this.shareContent = shareContent;
	}

	public String getOriginal() {
		return original;
	}

	public void setOriginal(String original) {
		this.original = original;
	}
	/**
	 * Null until setComments runs.
	 */
	public ArrayList<CommentModel> getCommentModels() {
		return commentModels;
	}

	/**
	 * Works like setImages but produces CommentModel entries; a fresh list is installed before
	 * parsing, so repeated calls never accumulate comments.
	 */
	public void setComments(String strComments) {
		commentModels = new ArrayList<CommentModel>();
		if(!StringUtil.isEmpty(strComments)){
			try {
				JSONArray jsonArray = new JSONArray(strComments);
				for (int i = 0; i < jsonArray.length(); i++) {
					CommentModel commentModel = new CommentModel();
					commentModel.setDatas(jsonArray.getJSONObject(i));
					commentModels.add(commentModel);
				}
			} catch (JSONException e) {
				LogUtil.e(TAG, e.getMessage());
			}
			
		}
		
		
	}

	public SquareModel getSquareModel() {
		return squareModel;
	}

	/**
	 * Wraps the reposted post in a new SquareModel filled by its own setDatas, so the nested model
	 * can itself carry images, comments or another share. A new nested model is created even when
	 * shareBlog is empty, and it replaces any earlier one.
	 */
	public void setShareBlog(String shareBlog) {
		SquareModel squareModel1 = new SquareModel();
		squareModel1.setDatas(shareBlog);
		this.squareModel = squareModel1;
	}

	public String getCreatedDateLong() {
		return createdDateLong;
	}

	public void setCreatedDateLong(String createdDateLong) {
		this.createdDateLong = createdDateLong;
	}

	public String getStudyCircleName() {
		return studyCircleName;
	}

	public void setStudyCircleName(String studyCircleName) {
		this.studyCircleName = studyCircleName;
	}

	public String getTargetId() {
		return targetId;
	}

	public void setTargetId(String targetId) {
		this.targetId = targetId;
	}

	public String getTargetType() {
		return targetType;
	}

	public void setTargetType(String targetType) {
		this.targetType = targetType;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIntroduction() {
		return introduction;
	}

	public void setIntroduction(String introduction) {
		this.introduction = introduction;
	}
	
	

}
