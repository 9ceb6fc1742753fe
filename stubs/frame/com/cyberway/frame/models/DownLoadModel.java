// Replaces the missing com.cyberway.frame library: one download (url path, name, local file key, sizes, state).
package com.cyberway.frame.models;

import android.app.Notification;

public class DownLoadModel extends BaseModel {

	private static final long serialVersionUID = 1L;

	/** Full address asked for. */
	private String fullUrl = null;
	/** Path and query of the address (the same file whatever host names it). */
	private String url = null;
	private String name = null;
	/** Local file name without suffix. */
	private String key = null;
	private String suffix = null;
	private long totalSize = 0;
	private long currSize = 0;
	private boolean downLoad = false;
	private boolean pause = false;
	private transient Notification notification = null;

	public String getFullUrl() {
		return fullUrl;
	}

	public void setFullUrl(String fullUrl) {
		this.fullUrl = fullUrl;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getSuffix() {
		return suffix;
	}

	public void setSuffix(String suffix) {
		this.suffix = suffix;
	}

	public long getTotalSize() {
		return totalSize;
	}

	public void setTotalSize(long totalSize) {
		this.totalSize = totalSize;
	}

	public long getCurrSize() {
		return currSize;
	}

	public void setCurrSize(long currSize) {
		this.currSize = currSize;
	}

	/** True once the download has been started. */
	public boolean isDownLoad() {
		return downLoad;
	}

	public void setDownLoad(boolean downLoad) {
		this.downLoad = downLoad;
	}

	public boolean isPause() {
		return pause;
	}

	public void setPause(boolean pause) {
		this.pause = pause;
	}

	public Notification getNotification() {
		return notification;
	}

	public void setNotification(Notification notification) {
		this.notification = notification;
	}
}
