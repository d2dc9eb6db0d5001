/*
 * Carries one goods note as three strings (name, value and sequence), with plain getters and
 * setters and a toString that prints all three. The sequence is text, so sorting it as is compares
 * characters, which puts "10" before "9".
 */
package com.privomex.gangwanapp.entity;

public class GoodsNotesEn {

	private String goodsNote_name;
	private String  goodsNote_value;
	private String goodsNote_sequence;
	
	
	
	public String getGoodsNote_name() {
		return goodsNote_name;
	}
	public String getGoodsNote_sequence() {
		return goodsNote_sequence;
	}
	public String getGoodsNote_value() {
		return goodsNote_value;
	}
	public void setGoodsNote_name(String goodsNote_name) {
		this.goodsNote_name = goodsNote_name;
	}
	public void setGoodsNote_sequence(String goodsNote_sequence) {
		this.goodsNote_sequence = goodsNote_sequence;
	}
	public void setGoodsNote_value(String goodsNote_value) {
		this.goodsNote_value = goodsNote_value;
	}
	@Override
	public String toString() {
		return "GoodsNotesEn [goodsNote_name=" + goodsNote_name
				+ ", goodsNote_value=" + goodsNote_value
				+ ", goodsNote_sequence=" + goodsNote_sequence + "]";
	}
	
	
	
}
