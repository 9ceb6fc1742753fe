package com.zx.vlearning.activitys.user.stucontacts;

import com.cyberway.frame.models.BaseModel;

/**
 * Holds four circle strings. Nothing is validated, and each field stays null until it is set.
 */
public class SCAddCircleModel extends BaseModel {
	private String circleNum;
	
	private String circleMaster;
	
	private String studyCircle;
	
	private String circleName;
	/**
	 * @return the circleNum
	 */
	public String getCircleNum() {
		return circleNum;
	}

	/**
	 * @param circleNum the circleNum to set
	 */
	public void setCircleNum(String circleNum) {
		this.circleNum = circleNum;
	}

	/**
	 * @return the circleMaster
	 */
	public String getCircleMaster() {
		return circleMaster;
	}

	/**
	 * @param circleMaster the circleMaster to set
	 */
	public void setCircleMaster(String circleMaster) {
		this.circleMaster = circleMaster;
	}

	/**
	 * @return the studyCircle
	 */
	public String getStudyCircle() {
		return studyCircle;
	}

	/**
	 * @param studyCircle the studyCircle to set
	 */
	public void setStudyCircle(String studyCircle) {
		this.studyCircle = studyCircle;
	}

	/**
	 * @return the circleName
	 */
	public String getCircleName() {
		return circleName;
	}

	/**
	 * @param circleName the circleName to set
	 */
	public void setCircleName(String circleName) {
		this.circleName = circleName;
	}

}
