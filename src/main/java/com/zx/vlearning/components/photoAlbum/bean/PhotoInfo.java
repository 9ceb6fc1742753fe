/*
 * Serializable holder for one picked picture with plain accessors; the id starts at 0 and paths at
 * null until set.
 */
package com.zx.vlearning.components.photoAlbum.bean;

import java.io.Serializable;

/**
 * 选中的图片：媒体库id、文件路径及其file://形式
 */
public class PhotoInfo implements Serializable {

	/**
	 * Fixed at 1, so serialized instances stay readable while the field layout stays compatible.
	 */
	private static final long serialVersionUID = 1L;
	private int image_id = 0;
	private String path_file = null;
	private String path_absolute = null;

	public int getImage_id() {
		return image_id;
	}

	public void setImage_id(int image_id) {
		this.image_id = image_id;
	}

	public void setPath_file(String path_file) {
		this.path_file = path_file;
	}

	public String getPath_absolute() {
		return path_absolute;
	}

	public void setPath_absolute(String path_absolute) {
		this.path_absolute = path_absolute;
	}
}
