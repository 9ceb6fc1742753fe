/*
 * Holds an exam's id, type and title plus its questions. setQuestions parses the questions from a
 * JSON array string into KBQuestionModel objects, each filled through its setDatas.
 * getQuestionList returns that list, creating an empty one if none was set.
 */
package com.zx.vlearning.activitys.knowledgebank.models;

import com.cyberway.frame.models.BaseModel;
import com.cyberway.frame.utils.LogUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class KBTestModel extends BaseModel {

	private final String TAG = "KBTestModel";
	private String examId = null;
	private String examType = null;
	private String title = null;
	private ArrayList<KBQuestionModel> questionList = null;
	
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
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public ArrayList<KBQuestionModel> getQuestionList() {
		if (questionList == null) {
			questionList = new ArrayList<KBQuestionModel>();
		}
		return questionList;
	}
	/**
	 * Replaces the list first, then adds one question per array object in order. On a
	 * JSONException, the questions parsed before the bad element remain and only the message is
	 * logged.
	 */
	public void setQuestions(String questions) {
		questionList = new ArrayList<KBQuestionModel>();
		JSONArray listJson = null;
		try {
			listJson = new JSONArray(questions);
			for (int i = 0; i < listJson.length(); i++) {
				KBQuestionModel questionModel = new KBQuestionModel();
				questionModel.setDatas(listJson.getJSONObject(i));
				questionList.add(questionModel);
			}
		} catch (JSONException e) {
			LogUtil.e(TAG, e.getMessage());
		}
	}
	
}
