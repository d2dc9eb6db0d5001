/*
 * Describes one special sale session: ID, start and end time, highest and lowest discount, name,
 * description, image address and size, and template type. It also holds a priority, two text
 * fields logn and slogn, a notice flag and a periods number. Every field is private behind a plain
 * getter and setter with no checks, and toString prints most of them.
 */
package com.privomex.gangwanapp.entity;

public class SpecicalListEntity {
	private long id; // 专场ID
	/**
	 * Times are strings as received; nothing here parses them or compares begin with end.
	 */
	private String beginTime; // 开始时间
	private String endTime; // 结束时间
	/**
	 * Discounts are strings, so comparing maxDiscount with minDiscount as text is unreliable:
	 * "9.5" sorts after "10".
	 */
	private String maxDiscount; // 最大折扣
	private String minDiscount; // 最小折扣
	private String name; // 专场名称
	private String saleDescription; // 专场描述
	private String showsImage; // 专场图片URL
	/**
	 * Width and height default to 0. Guard against 0 before using them for an aspect ratio, and
	 * divide as float, since 400/800 in int arithmetic is 0.
	 */
	private int showsImage_w; // 专场图片width
	private int showsImage_h; // 专场图片height
	private String templateType;
	private String sequence; // 优先级数字
	private String logn;
	private String slogn;
	/**
	 * The notice flag is a string, not a boolean, so callers compare its text value.
	 */
	private String isNotice; // 是否提醒
	private long periods;
	
	
	public long getPeriods() {
		return periods;
	}
	public int getShowsImage_w() {
		return showsImage_w;
	}
	public int getShowsImage_h() {
		return showsImage_h;
	}
	public void setPeriods(long periods) {
		this.periods = periods;
	}
	public void setShowsImage_w(int showsImage_w) {
		this.showsImage_w = showsImage_w;
	}
	public void setShowsImage_h(int showsImage_h) {
		this.showsImage_h = showsImage_h;
	}
	public long getId() {
		return id;
	}
	public String getBeginTime() {
		return beginTime;
	}
	public String getEndTime() {
		return endTime;
	}
	public String getMaxDiscount() {
		return maxDiscount;
	}
	public String getMinDiscount() {
		return minDiscount;
	}
	public String getName() {
		return name;
	}
	public String getSaleDescription() {
		return saleDescription;
	}
	public String getShowsImage() {
		return showsImage;
	}
	public String getTemplateType() {
		return templateType;
	}
	public String getSequence() {
		return sequence;
	}
	public String getLogn() {
		return logn;
	}
	public String getSlogn() {
		return slogn;
	}
	public String getIsNotice() {
		return isNotice;
	}
	public void setId(long id) {
		this.id = id;
	}
	public void setBeginTime(String beginTime) {
		this.beginTime = beginTime;
	}
	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}
	public void setMaxDiscount(String maxDiscount) {
		this.maxDiscount = maxDiscount;
	}
	public void setMinDiscount(String minDiscount) {
		this.minDiscount = minDiscount;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setSaleDescription(String saleDescription) {
		this.saleDescription = saleDescription;
	}
	public void setShowsImage(String showsImage) {
		this.showsImage = showsImage;
	}
	public void setTemplateType(String templateType) {
		this.templateType = templateType;
	}
	public void setSequence(String sequence) {
		this.sequence = sequence;
	}
	public void setLogn(String logn) {
		this.logn = logn;
	}
	public void setSlogn(String slogn) {
		this.slogn = slogn;
	}
	public void setIsNotice(String isNotice) {
		this.isNotice = isNotice;
	}
	/**
	 * Prints the fields from id to slogn; isNotice, periods and the image width and height are
	 * left out.
	 */
	@Override
	public String toString() {
		return "SpecicalListEntity [id=" + id + ", beginTime=" + beginTime + ", endTime=" + endTime + ", maxDiscount="
				+ maxDiscount + ", minDiscount=" + minDiscount + ", name=" + name + ", saleDescription="
				+ saleDescription + ", showsImage=" + showsImage + ", templateType=" + templateType + ", sequence="
				+ sequence + ", logn=" + logn + ", slogn=" + slogn + "]";
	}

	
}
