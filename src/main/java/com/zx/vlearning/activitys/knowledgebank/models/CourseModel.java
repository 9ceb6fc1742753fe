/*
 * Holds one course record as a flat set of string fields plus three nested objects built from JSON
 * text. Scalar setters store values exactly as given. setImages and setPrizes instead take a JSON
 * array string and build ImageModel or PrizeModel instances, each filled through its own setDatas.
 * setVideoMap hands its raw string to a new VideoMapModel. The list getters create an empty list
 * on first read, so readers of images or prizes never get null, while the video map stays null
 * until setVideoMap runs.
 */
package com.zx.vlearning.activitys.knowledgebank.models;

import com.cyberway.frame.models.BaseModel;
import com.cyberway.frame.utils.LogUtil;
import com.zx.vlearning.model.ImageModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class CourseModel extends BaseModel {

	/**
	 * Used only as the log tag when setImages or setPrizes hits a JSONException; it is a
	 * non-static final, so every instance carries its own copy.
	 */
	private final String TAG = "CourseModel";
	
	/**
	 * Every field starts as null, meaning not set. Counts and flag-like values such as
	 * browserCount, praiseCount, pay or free are kept as strings, so callers must parse them and
	 * handle null themselves.
	 */
	private String userId = null;
	private String courseId = null;
	private String download = null;
	private String pay = null;
	private String attachmentId = null;
	private String browserCount = null;
	private String picPath = null;
	private String organazation = null;
	private String applyNumber = null;
	private String videoUrl = null;
	private String videoPath = null;
	private String state = null;
	private String signNumber = null;
	private String point = null;
	private String free = null;
	private String address = null;
	private String courseContent = null;
	private String courseIntroduction = null;
	private String courseType = null;
	private String teacher = null;
	private String createDate = null;
	private String courseName = null;
	private String collect = null;
	private String praised = null;
	private String praiseCount = null;
	private String gift = null;
	private String examId = null;
	private String collectTime = null;
	private String giftCount = null;
	private String examType = null;
	/**
	 * Assigned only by setImages; it stays null until then or until getImageList creates an empty
	 * list.
	 */
	private ArrayList<ImageModel> imageList = null;
	private String commentCount = null;
	private String memo = null;
	private String teacherTitle = null;
	private String userExamId = null;
	private String examName = null;
	private String attachmentUri = null;
	private String videoClickCount = null;
	private String applyed = null;
	private String admin = null;
	/**
	 * Assigned only by setPrizes; it stays null until then or until getPrizeList creates an empty
	 * list.
	 */
	private ArrayList<PrizeModel> prizeList = null;
	private String convertUrl = null;
	private String attachmentName = null;
	private String collectCount = null;
	private String publisherName = null;
	private String recommend = null;
	/**
	 * Assigned only by setVideoMap; unlike the two lists, no getter creates it on demand.
	 */
	private VideoMapModel videoMapModel = null;
	
	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getCourseId() {
		return courseId;
	}

	public void setCourseId(String courseId) {
		this.courseId = courseId;
	}

	public String getDownload() {
		return download;
	}

	public void setDownload(String download) {
		this.download = download;
	}

	public String getPay() {
		return pay;
	}

	public void setPay(String pay) {
		this.pay = pay;
	}

	public String getAttachmentId() {
		return attachmentId;
	}

	public void setAttachmentId(String attachmentId) {
		this.attachmentId = attachmentId;
	}

	public String getBrowserCount() {
		return browserCount;
	}

	public void setBrowserCount(String browserCount) {
		this.browserCount = browserCount;
	}

	public String getPicPath() {
		return picPath;
	}

	public void setPicPath(String picPath) {
		this.picPath = picPath;
	}

	public String getOrganazation() {
		return organazation;
	}

	public void setOrganazation(String organazation) {
		this.organazation = organazation;
	}

	public String getApplyNumber() {
		return applyNumber;
	}

	public void setApplyNumber(String applyNumber) {
		this.applyNumber = applyNumber;
	}

	public String getVideoUrl() {
		return videoUrl;
	}

	public void setVideoUrl(String videoUrl) {
		this.videoUrl = videoUrl;
	}

	public String getVideoPath() {
		return videoPath;
	}

	public void setVideoPath(String videoPath) {
		this.videoPath = videoPath;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getSignNumber() {
		return signNumber;
	}

	public void setSignNumber(String signNumber) {
		this.signNumber = signNumber;
	}

	public String getPoint() {
		return point;
	}

	public void setPoint(String point) {
		this.point = point;
	}

	public String getFree() {
		return free;
	}

	public void setFree(String free) {
		this.free = free;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getCourseContent() {
		return courseContent;
	}

	public void setCourseContent(String courseContent) {
		this.courseContent = courseContent;
	}

	public String getCourseIntroduction() {
		return courseIntroduction;
	}

	public void setCourseIntroduction(String courseIntroduction) {
		this.courseIntroduction = courseIntroduction;
	}

	public String getCourseType() {
		return courseType;
	}

	public void setCourseType(String courseType) {
		this.courseType = courseType;
	}

	public String getTeacher() {
		return teacher;
	}

	public void setTeacher(String teacher) {
		this.teacher = teacher;
	}

	public String getCreateDate() {
		return createDate;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	public String getCourseName() {
		return courseName;
	}

	public void setCourseName(String courseName) {
		this.courseName = courseName;
	}

	public String getCollect() {
		return collect;
	}

	public void setCollect(String collect) {
		this.collect = collect;
	}

	/**
	 * Creates an empty list on first read so callers can iterate without a null check. The list
	 * returned is the model's own, so adding to it changes this model. A later setImages swaps in
	 * a new list and leaves any earlier reference detached.
	 */
	public List<ImageModel> getImageList() {
		if (imageList == null) {
			imageList = new ArrayList<ImageModel>();
		}
		return imageList;
	}

	/**
	 * Parses images as a JSON array of objects and turns each object, in order, into an ImageModel
	 * via setDatas. For example, a two-object array yields two entries. The old list is replaced
	 * before parsing starts, so every call discards earlier images, even when parsing fails.
	 */
	public void setImages(String images) {
		imageList = new ArrayList<ImageModel>();
		JSONArray listJson = null;
		// If a JSONException occurs partway, the entries already added stay and the rest are
		// skipped. For example, if the third element of a five-element array is not an object,
		// only the first two ImageModels are kept. Only the message is logged, and the caller is
		// not told.
		try {
			listJson = new JSONArray(images);
			for (int i = 0; i < listJson.length(); i++) {
				ImageModel imageModel = new ImageModel();
				imageModel.setDatas(listJson.getJSONObject(i));
				imageList.add(imageModel);
			}
		} catch (JSONException e) {
			LogUtil.e(TAG, e.getMessage());
		}
	}

	public String getCommentCount() {
		return commentCount;
	}

	public void setCommentCount(String commentCount) {
		this.commentCount = commentCount;
	}

	public String getPraised() {
		return praised;
	}

	public void setPraised(String praised) {
		this.praised = praised;
	}

	public String getPraiseCount() {
		return praiseCount;
	}

	public void setPraiseCount(String praiseCount) {
		this.praiseCount = praiseCount;
	}

	public String getMemo() {
		return memo;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}

	public String getTeacherTitle() {
		return teacherTitle;
	}

	public void setTeacherTitle(String teacherTitle) {
		this.teacherTitle = teacherTitle;
	}

	public String getExamName() {
		return examName;
	}

	public void setExamName(String examName) {
		this.examName = examName;
	}

	public String getAttachmentUri() {
		return attachmentUri;
	}

	public void setAttachmentUri(String attachmentUri) {
		this.attachmentUri = attachmentUri;
	}

	public String getUserExamId() {
		return userExamId;
	}

	public void setUserExamId(String userExamId) {
		this.userExamId = userExamId;
	}

	public String getGift() {
		return gift;
	}

	public void setGift(String gift) {
		this.gift = gift;
	}

	public String getExamId() {
		return examId;
	}

	public void setExamId(String examId) {
		this.examId = examId;
	}

	public String getCollectTime() {
		return collectTime;
	}

	public void setCollectTime(String collectTime) {
		this.collectTime = collectTime;
	}

	public String getGiftCount() {
		return giftCount;
	}

	public void setGiftCount(String giftCount) {
		this.giftCount = giftCount;
	}

	public String getExamType() {
		return examType;
	}

	public void setExamType(String examType) {
		this.examType = examType;
	}

	public String getVideoClickCount() {
		return videoClickCount;
	}

	public void setVideoClickCount(String videoClickCount) {
		this.videoClickCount = videoClickCount;
	}

	public String getApplyed() {
		return applyed;
	}

	public void setApplyed(String applyed) {
		this.applyed = applyed;
	}

	/**
	 * Follows the same lazy rule as getImageList, but exposes the concrete ArrayList, so callers
	 * get the live list with all ArrayList methods.
	 */
	public ArrayList<PrizeModel> getPrizeList() {
		if (prizeList == null) {
			prizeList = new ArrayList<PrizeModel>();
		}
		return prizeList;
	}

	/**
	 * Mirrors setImages for PrizeModel. The list is replaced first, each array object becomes one
	 * PrizeModel in order, and a JSONException leaves only the prizes parsed before the bad
	 * element.
	 */
	public void setPrizes(String prizes) {
		prizeList = new ArrayList<PrizeModel>();
		JSONArray listJson = null;
		try {
			listJson = new JSONArray(prizes);
			for (int i = 0; i < listJson.length(); i++) {
				PrizeModel model = new PrizeModel();
				model.setDatas(listJson.getJSONObject(i));
				prizeList.add(model);
			}
		} catch (JSONException e) {
			LogUtil.e(TAG, e.getMessage());
		}
	}

	public String getAdmin() {
		return admin;
	}

	public void setAdmin(String admin) {
		this.admin = admin;
	}

	public String getConvertUrl() {
		return convertUrl;
	}

	public void setConvertUrl(String convertUrl) {
		this.convertUrl = convertUrl;
	}

	public String getAttachmentName() {
		return attachmentName;
	}

	public void setAttachmentName(String attachmentName) {
		this.attachmentName = attachmentName;
	}

	public String getCollectCount() {
		return collectCount;
	}

	public void setCollectCount(String collectCount) {
		this.collectCount = collectCount;
	}

	public String getPublisherName() {
		return publisherName;
	}

	public void setPublisherName(String publisherName) {
		this.publisherName = publisherName;
	}

	public String getRecommend() {
		return recommend;
	}

	public void setRecommend(String recommend) {
		this.recommend = recommend;
	}

	/**
	 * Returns null until setVideoMap has been called, unlike the list getters in this class.
	 */
	public VideoMapModel getVideoMapModel() {
		return videoMapModel;
	}

	/**
	 * No JSON parsing happens here: the raw string goes to the new model's setDatas(String)
	 * overload. The field is assigned only after that call returns, so the previous model, or
	 * null, stays visible until then. Each call replaces the model rather than merging into it.
	 */
	public void setVideoMap(String videoMap) {
		VideoMapModel model = new VideoMapModel();
		model.setDatas(videoMap);
		this.videoMapModel = model;
	}

}
