/*
 * Data holder for one seller role entry, carrying only its role code string.
 */
package com.privomex.gangwanapp.entity;

/**
 * 卖家角色功能（登录返回的role_array）
 */
public class SellRoleFun {
	private String roleCode;

	public String getRoleCode() {
		return roleCode;
	}

	public void setRoleCode(String roleCode) {
		this.roleCode = roleCode;
	}
}
