/*
 * Describes one recommended product for display: name, current and original price, image address
 * and ID. All of them are strings behind plain accessors, with no parsing or checks, so any price
 * arithmetic needs the caller to parse them first.
 */
package com.privomex.gangwanapp.entity;

public class RecommendEntity {
	private String mGoodsName; //商品名称
	private String mSalePrice ;   //商品现价
	private String mGoodsPrice; //商品原价
	private String mGoodsImg;  //图片地址
	private String id; //商品ID
	
	
	


	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * The accessors keep the m prefix in their names, as in getmGoodsName, so bean-style property
	 * names start with a lowercase m.
	 */
	public String getmGoodsName() {
		return mGoodsName;
	}

	public String getmSalePrice() {
		return mSalePrice;
	}

	public String getmGoodsPrice() {
		return mGoodsPrice;
	}

	public String getmGoodsImg() {
		return mGoodsImg;
	}

	public void setmGoodsName(String mGoodsName) {
		this.mGoodsName = mGoodsName;
	}

	public void setmSalePrice(String mSalePrice) {
		this.mSalePrice = mSalePrice;
	}

	public void setmGoodsPrice(String mGoodsPrice) {
		this.mGoodsPrice = mGoodsPrice;
	}

	public void setmGoodsImg(String mGoodsImg) {
		this.mGoodsImg = mGoodsImg;
	}
	
	
	
	

}
