/*
 * Holds a list of VideoListModel entries, which setAttachementList builds from a JSON array
 * string. getVideoListModels returns that list, or a fresh empty one if nothing was set.
 */
package com.zx.vlearning.activitys.knowledgebank.models;

import com.cyberway.frame.models.BaseModel;
import com.cyberway.frame.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class VideoMapModel extends BaseModel {

	private static final String TAG = "VideoMapModel";
	
	private List<VideoListModel> videoListModels = null;

	public List<VideoListModel> getVideoListModels() {
		if (videoListModels == null) {
			videoListModels = new ArrayList<VideoListModel>();
		}
		return videoListModels;
	}

	/**
	 * The list is replaced before parsing, so each call discards earlier entries. On a
	 * JSONException, entries parsed before the bad element stay and only the message is logged.
	 */
	public void setAttachementList(String attachementList) {
		videoListModels = new ArrayList<VideoListModel>();
		JSONArray array = null;
		try {
			array = new JSONArray(attachementList);
			for (int i = 0; i < array.length(); i++) {
				VideoListModel model = new VideoListModel();
				model.setDatas(array.getJSONObject(i));
				videoListModels.add(model);
			}
		} catch (JSONException e) {
			LogUtil.e(TAG, e.getMessage());
		}
	}
	
	
}
