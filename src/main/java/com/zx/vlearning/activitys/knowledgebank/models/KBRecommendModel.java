/*
 * Holds one recommended course (id, name, intro, date, exam id and exam type) plus a list of
 * recommended users built from a JSON array string. setUsers replaces the list and fills it by
 * handing each array element to KBRecomUserModel.setDatas, and getUserModels never returns null.
 */
package com.zx.vlearning.activitys.knowledgebank.models;

import com.cyberway.frame.models.BaseModel;
import com.cyberway.frame.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 推荐管理 课程Model，users 为被推荐人列表
 */
public class KBRecommendModel extends BaseModel {

	/**
	 * Used only as the log tag when the users string fails to parse.
	 */
	private final String TAG = "KBRecommendModel";
	private String id = null;
	private String name = null;
	private String intro = null;
	private String date = null;
	private String examId = null;
	private String examType = null;
	private List<KBRecomUserModel> userModels = null;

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

	public String getIntro() {
		return intro;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getExamId() {
		return examId;
	}

	public void setExamId(String examId) {
		this.examId = examId;
	}

	public String getExamType() {
		return examType;
	}

	public void setExamType(String examType) {
		this.examType = examType;
	}

	public List<KBRecomUserModel> getUserModels() {
		// Created lazily, so callers get an empty list before setUsers has run.
		if (userModels == null) {
			userModels = new ArrayList<KBRecomUserModel>();
		}
		return userModels;
	}

	public void setUsers(String users) {
		// The list is replaced before parsing starts, so earlier users are dropped even when the
		// new string fails.
		userModels = new ArrayList<KBRecomUserModel>();
		JSONArray listJson = null;
		try {
			listJson = new JSONArray(users);
			for (int i = 0; i < listJson.length(); i++) {
				KBRecomUserModel model = new KBRecomUserModel();
				model.setDatas(listJson.getJSONObject(i));
				userModels.add(model);
			}
		} catch (JSONException e) {
			LogUtil.e(TAG, e.getMessage());
		}
	}

}
