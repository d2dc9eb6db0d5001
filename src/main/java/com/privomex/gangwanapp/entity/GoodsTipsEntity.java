/*
 * Data holder for an activity hint: a type string and its label text, both null until set.
 */
package com.privomex.gangwanapp.entity;

/**
 * 活动提示：type为"1".."5"的提示类型，label为提示文字
 */
public class GoodsTipsEntity {
	private String type;
	private String label;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}
}
