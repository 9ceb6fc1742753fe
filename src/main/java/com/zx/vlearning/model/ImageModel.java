/*
 * Wraps a single image address, null until setImgUrl stores one; nothing checks its form.
 */
package com.zx.vlearning.model;

import com.cyberway.frame.models.BaseModel;

/**
 * 图片Model
 */
public class ImageModel extends BaseModel {

	private String imgUrl = null;

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}
}
