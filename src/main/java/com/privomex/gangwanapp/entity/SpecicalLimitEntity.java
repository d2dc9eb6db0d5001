/*
 * Describes one limited-time event banner: ID, image address and size, separate PC and phone link
 * addresses, a display type, a priority, a title and a description. Fields are private with plain
 * accessors. toString prints all of them except the image width and height.
 */
package com.privomex.gangwanapp.entity;

public class SpecicalLimitEntity {
	private long id; // 活动ID
	private String advertImg; // 图片Url
	private String advertPcUrl; // PC端跳转的Url
    private String advertType;  // 图片显示方式
    private String advertWapUrl; // 手机端跳转的Url
    /**
     * The priority is a string, so sorting it as text puts "10" before "9"; parse it to a number
     * when ordering.
     */
    private String sequence; // 当前优先级
    private String specialName; // 活动标题名称
    private String saleDescription; // 活动描述
	/**
	 * Image size is held as ints and is 0 when never set. Code that computes an aspect ratio such
	 * as adv_h / adv_w has to guard against 0 and use floating division, since 300/600 in int
	 * arithmetic gives 0.
	 */
	private int adv_w; // 图片宽      
	private int adv_h; // 图片高      
	
	
	public int getAdv_w() {
		return adv_w;
	}
	public int getAdv_h() {
		return adv_h;
	}
	public void setAdv_w(int adv_w) {
		this.adv_w = adv_w;
	}
	public void setAdv_h(int adv_h) {
		this.adv_h = adv_h;
	}
	public long getId() {
		return id;
	}
	public String getAdvertImg() {
		return advertImg;
	}
	public String getAdvertPcUrl() {
		return advertPcUrl;
	}
	public String getAdvertType() {
		return advertType;
	}
	public String getAdvertWapUrl() {
		return advertWapUrl;
	}
	public String getSequence() {
		return sequence;
	}
	public String getSpecialName() {
		return specialName;
	}
	public String getSaleDescription() {
		return saleDescription;
	}
	public void setId(long id) {
		this.id = id;
	}
	public void setAdvertImg(String advertImg) {
		this.advertImg = advertImg;
	}
	public void setAdvertPcUrl(String advertPcUrl) {
		this.advertPcUrl = advertPcUrl;
	}
	public void setAdvertType(String advertType) {
		this.advertType = advertType;
	}
	public void setAdvertWapUrl(String advertWapUrl) {
		this.advertWapUrl = advertWapUrl;
	}
	public void setSequence(String sequence) {
		this.sequence = sequence;
	}
	public void setSpecialName(String specialName) {
		this.specialName = specialName;
	}
	public void setSaleDescription(String saleDescription) {
		this.saleDescription = saleDescription;
	}
	@Override
	public String toString() {
		return "SpecicalLimitEntity [id=" + id + ", advertImg=" + advertImg + ", advertPcUrl=" + advertPcUrl
				+ ", advertType=" + advertType + ", advertWapUrl=" + advertWapUrl + ", sequence=" + sequence
				+ ", specialName=" + specialName + ", saleDescription=" + saleDescription + "]";
	}
    
	
}
