/*
 * Holds an alarm entry as two nullable strings, an id and an alarm time; the time is stored as
 * text and never parsed here.
 */
package com.zx.vlearning.activitys.knowledgebank.models;

import com.cyberway.frame.models.BaseModel;

public class AlarmClockModel extends BaseModel {

	private String id = null;
	private String alarmTime = null;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getAlarmTime() {
		return alarmTime;
	}

	public void setAlarmTime(String alarmTime) {
		this.alarmTime = alarmTime;
	}

}
