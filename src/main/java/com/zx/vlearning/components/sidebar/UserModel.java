/*
 * SideModel for a contact that also carries a phone number, which is null until set.
 */
package com.zx.vlearning.components.sidebar;

/**
 * 通讯录联系人
 */
public class UserModel extends SideModel {

	private String phone = null;

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}
}
