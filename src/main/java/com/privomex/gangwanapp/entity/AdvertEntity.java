/*
 * Plain data holder for an advert or carousel slide. It extends ImagesVPBaseEntity so the carousel
 * can read its image through getImgUrl.
 */
package com.privomex.gangwanapp.entity;

/**
 * 广告/轮播图：ImgPath为图片地址（轮播显示的getImgUrl即ImgPath），type为"0"时url是商品id，否则url是网页
 */
public class AdvertEntity extends ImagesVPBaseEntity {
	private String ImgPath;
	private String remark;
	private String url;
	private String type;
	private String wap_url_new;

	public String getImgPath() {
		return ImgPath;
	}

	public void setImgPath(String imgPath) {
		ImgPath = imgPath;
	}

	/**
	 * Returns the same ImgPath field as getImgPath, so setting ImgPath is all the carousel needs.
	 */
	@Override
	public String getImgUrl() {
		return ImgPath;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getWap_url_new() {
		return wap_url_new;
	}

	public void setWap_url_new(String wap_url_new) {
		this.wap_url_new = wap_url_new;
	}
}
