package com.zx.vlearning.activitys.community.model;

import com.cyberway.frame.models.BaseModel;

/**
 * A favourite record; it holds the favourited post under the key "blog".
 */
public class FavoriteModel extends BaseModel {
	private SquareModel squareModel;

	/**
	 * The favourited post; null until setBlog has run.
	 */
	public SquareModel getSquareModels() {
		return squareModel;
	}

	public void setBlog(String blog) {
		SquareModel squareModel1 = new SquareModel();
		squareModel1.setDatas(blog);
		this.squareModel = squareModel1;
	}

}
