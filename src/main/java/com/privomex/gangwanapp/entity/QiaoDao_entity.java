/*
 * Holds a set of coin and growth numbers together with a grade name, an info text and two
 * grade-change flags, with no logic of its own. Every field is public and also has a plain getter
 * and setter, so callers can read or write either way. Nothing is checked, derived or kept in
 * step, so the before, after and outdated values are only as consistent as whoever fills them.
 */
package com.privomex.gangwanapp.entity;

public class QiaoDao_entity {
	
	public String gradeName;
	public int coinValue;
	public int outDateCoinValue;
	public int afterCoinValue;
	public int beforeCoinValue;
	public int growValue;
	public int outdateGrowValue;
	public int afterValue;
	public int beforeValue;
	public String info;
	/**
	 * The boolean accessors follow the JavaBeans is/set form, so the bean property is named
	 * gradeChange while the field itself is isGradeChange.
	 */
	public boolean isGradeChange;
	/**
	 * This is an int rather than a boolean; its accessors getIsGradeUp and setIsGradeUp make the
	 * bean property isGradeUp.
	 */
	public int isGradeUp;
	public String getGradeName() {
		return gradeName;
	}
	public int getCoinValue() {
		return coinValue;
	}
	public int getOutDateCoinValue() {
		return outDateCoinValue;
	}
	public int getAfterCoinValue() {
		return afterCoinValue;
	}
	public int getBeforeCoinValue() {
		return beforeCoinValue;
	}
	public int getGrowValue() {
		return growValue;
	}
	public int getOutdateGrowValue() {
		return outdateGrowValue;
	}
	public int getAfterValue() {
		return afterValue;
	}
	public int getBeforeValue() {
		return beforeValue;
	}
	public String getInfo() {
		return info;
	}
	public boolean isGradeChange() {
		return isGradeChange;
	}
	public int getIsGradeUp() {
		return isGradeUp;
	}
	public void setGradeName(String gradeName) {
		this.gradeName = gradeName;
	}
	public void setCoinValue(int coinValue) {
		this.coinValue = coinValue;
	}
	public void setOutDateCoinValue(int outDateCoinValue) {
		this.outDateCoinValue = outDateCoinValue;
	}
	public void setAfterCoinValue(int afterCoinValue) {
		this.afterCoinValue = afterCoinValue;
	}
	public void setBeforeCoinValue(int beforeCoinValue) {
		this.beforeCoinValue = beforeCoinValue;
	}
	public void setGrowValue(int growValue) {
		this.growValue = growValue;
	}
	public void setOutdateGrowValue(int outdateGrowValue) {
		this.outdateGrowValue = outdateGrowValue;
	}
	public void setAfterValue(int afterValue) {
		this.afterValue = afterValue;
	}
	public void setBeforeValue(int beforeValue) {
		this.beforeValue = beforeValue;
	}
	public void setInfo(String info) {
		this.info = info;
	}
	public void setGradeChange(boolean isGradeChange) {
		this.isGradeChange = isGradeChange;
	}
	public void setIsGradeUp(int isGradeUp) {
		this.isGradeUp = isGradeUp;
	}
	

}
