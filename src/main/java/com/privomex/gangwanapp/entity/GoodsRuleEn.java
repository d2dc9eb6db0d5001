/*
 * Wraps a single rule string with a getter, a setter and a toString that shows it, printing null
 * when unset.
 */
package com.privomex.gangwanapp.entity;

public class GoodsRuleEn {

	private String goodsRule_value;

	public String getGoodsRule_value() {
		return goodsRule_value;
	}

	public void setGoodsRule_value(String goodsRule_value) {
		this.goodsRule_value = goodsRule_value;
	}

	@Override
	public String toString() {
		return "GoodsRuleEn [goodsRule_value=" + goodsRule_value + "]";
	}
	
}
