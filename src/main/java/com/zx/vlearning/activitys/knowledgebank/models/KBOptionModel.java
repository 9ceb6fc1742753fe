/*
 * Holds one answer option: the id and text arrive as strings, while select is a plain boolean that
 * starts false.
 */
package com.zx.vlearning.activitys.knowledgebank.models;

import com.cyberway.frame.models.BaseModel;

public class KBOptionModel extends BaseModel {

	private String optionId = null;
	private String optionContent = null;
	// 是否选中（客户端状态）
	private boolean select = false;

	public String getOptionId() {
		return optionId;
	}

	public void setOptionId(String optionId) {
		this.optionId = optionId;
	}

	public String getOptionContent() {
		return optionContent;
	}

	public void setOptionContent(String optionContent) {
		this.optionContent = optionContent;
	}

	public boolean isSelect() {
		return select;
	}

	/**
	 * Changes only this object; a list showing the option has to be refreshed by whoever owns it.
	 */
	public void setSelect(boolean select) {
		this.select = select;
	}

}
