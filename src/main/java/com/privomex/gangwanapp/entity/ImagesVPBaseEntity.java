package com.privomex.gangwanapp.entity;

/**
 * 轮播缀序实体
 */
public class ImagesVPBaseEntity {

	private String ImgUrl;//图片地址
	/**
	 * Starts at 0 until setIndex is called; no range check is made.
	 */
	private int index;//索引值


	/**
	 * 获取图片地址
	 * 
	 * @return 图片地址
	 */
	public String getImgUrl() {
		return ImgUrl;
	}
	
	/**
	 * 获取索引
	 * @return 索引
	 */
	public int getIndex() {
		return index;
	}
	
	/**
	 * 设置图片地址
	 * 
	 * @param imgUrl
	 */
	public void setImgUrl(String imgUrl) {
		ImgUrl = imgUrl;
	}
	
	/**
	 * 设置索引
	 * @param index
	 */
	public void setIndex(int index) {
		this.index = index;
	}
}
