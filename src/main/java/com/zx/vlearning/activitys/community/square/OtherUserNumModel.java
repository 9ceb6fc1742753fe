/*
 * Holds another user's contribution counts for documents, videos, activities, live video,
 * questions and blog posts, each as a string with a getter and a setter.
 */
package com.zx.vlearning.activitys.community.square;

import com.cyberway.frame.models.BaseModel;

/**
 * Counts are kept as strings, so any arithmetic needs parsing first; the no-argument constructor
 * leaves every count null.
 */
@SuppressWarnings("serial")
public class OtherUserNumModel extends BaseModel {
	private String docNum; // 文档贡献量

	private String videoNum; // 视频贡献量

	private String activityNum; // 活动贡献量

	private String liveNum; // 视频直播贡献量

	private String problemNum; // 问答贡献量

	private String blogNum; // 博客贡献量

	public OtherUserNumModel() {
		super();

	}

	public String getDocNum() {
		return docNum;
	}

	public void setDocNum(String docNum) {
		this.docNum = docNum;
	}

	public String getVideoNum() {
		return videoNum;
	}

	public void setVideoNum(String videoNum) {
		this.videoNum = videoNum;
	}

	public String getActivityNum() {
		return activityNum;
	}

	public void setActivityNum(String activityNum) {
		this.activityNum = activityNum;
	}

	public String getLiveNum() {
		return liveNum;
	}

	public void setLiveNum(String liveNum) {
		this.liveNum = liveNum;
	}

	public String getProblemNum() {
		return problemNum;
	}

	public void setProblemNum(String problemNum) {
		this.problemNum = problemNum;
	}

	public String getBlogNum() {
		return blogNum;
	}

	public void setBlogNum(String blogNum) {
		this.blogNum = blogNum;
	}

}
