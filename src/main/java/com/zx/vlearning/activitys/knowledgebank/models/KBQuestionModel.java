/*
 * Holds a question's id, code and content text plus its answer options. setOptions builds the
 * options from a JSON array string into KBOptionModel objects, and getOptionList returns that
 * list, creating an empty one if none was set.
 */
package com.zx.vlearning.activitys.knowledgebank.models;

import com.cyberway.frame.models.BaseModel;
import com.cyberway.frame.utils.LogUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class KBQuestionModel extends BaseModel {

	private final String TAG = "KBQuestionModel";
	private String questionId = null;
	private String questionCode = null;
	private String questionContent = null;
	private ArrayList<KBOptionModel> optionList = null;
	
	public String getQuestionId() {
		return questionId;
	}
	public void setQuestionId(String questionId) {
		this.questionId = questionId;
	}
	public String getQuestionCode() {
		return questionCode;
	}
	public void setQuestionCode(String questionCode) {
		this.questionCode = questionCode;
	}
	public String getQuestionContent() {
		return questionContent;
	}
	public void setQuestionContent(String questionContent) {
		this.questionContent = questionContent;
	}
	
	/**
	 * Returns the live list, so changes made by the caller affect this model; a later setOptions
	 * replaces it.
	 */
	public ArrayList<KBOptionModel> getOptionList() {
		if (optionList == null) {
			optionList = new ArrayList<KBOptionModel>();
		}
		return optionList;
	}
	/**
	 * Replaces the list before parsing, then adds one KBOptionModel per array object in order. On
	 * a JSONException, the options parsed before the bad element remain, later ones are dropped,
	 * and only the message is logged.
	 */
	public void setOptions(String options) {
		optionList = new ArrayList<KBOptionModel>();
		JSONArray listJson = null;
		try {
			listJson = new JSONArray(options);
			for (int i = 0; i < listJson.length(); i++) {
				KBOptionModel optionModel = new KBOptionModel();
				optionModel.setDatas(listJson.getJSONObject(i));
				optionList.add(optionModel);
			}
		} catch (JSONException e) {
			LogUtil.e(TAG, e.getMessage());
		}
		
	}
}
