/*
 * Describes one line in the shopping cart: the product, its promotion and original price, count,
 * status and seller, and pickup and free-shipping flags. It also carries three lists, for extra
 * attributes, activity tips and pickup addresses. Every field is private behind a plain getter and
 * setter with no validation. Prices and count are strings, so totals need parsing by the caller;
 * is_self and isFree are ints, and the comment on is_self gives 1 for yes and 0 for no.
 */
package com.privomex.gangwanapp.entity;

import java.util.List;

public class ShopCartGoodsEntity {
	
	private int is_self; // 是否自提，1：是，0不是
	
	private String goods_id; // 商品ID
	
	private String isSecondBuy; 
	
	private String price; // 价格 （促销价）
	
	private String pic; // 图片地址
	
	private String name; // 名称
	
	private String src_price; //原价
	
	/**
	 * Kept as text, so a count of 3 arrives as the string "3" and must be parsed before any sum.
	 */
	private String count; //数量
	
	/**
	 * The setters store the list references as given and the getters return those same lists, so a
	 * change made through either side is seen by both.
	 */
	private List<GoodsGspsEntity> gsps; //商品附加属性

	private String status; // 商品状态
	
	private List<GoodsTipsEntity> tips;	//活动提示	
	
	/**
	 * This is the cart record's own ID, separate from goods_id.
	 */
	private String id; //购物车ID
	
	private String seller; //商品卖家
	
	private int isFree; //是否包邮
	
    private List<SelfAddrEntity> self_addr_array; // 自提地址数组
	

	public String getSeller() {
		return seller;
	}

	public void setSeller(String seller) {
		this.seller = seller;
	}

	public List<GoodsTipsEntity> getTips() {
		return tips;
	}

	public void setTips(List<GoodsTipsEntity> tips) {
		this.tips = tips;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public int getIs_self() {
		return is_self;
	}

	public void setIs_self(int is_self) {
		this.is_self = is_self;
	}

	public String getGoods_id() {
		return goods_id;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getIsSecondBuy() {
		return isSecondBuy;
	}

	public void setIsSecondBuy(String isSecondBuy) {
		this.isSecondBuy = isSecondBuy;
	}

	public void setGoods_id(String goods_id) {
		this.goods_id = goods_id;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSrc_price() {
		return src_price;
	}

	public void setSrc_price(String src_price) {
		this.src_price = src_price;
	}

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}


	public List<GoodsGspsEntity> getGsps() {
		return gsps;
	}

	public void setGsps(List<GoodsGspsEntity> gsps) {
		this.gsps = gsps;
	}

	public int getIsFree() {
		return isFree;
	}

	public void setIsFree(int isFree) {
		this.isFree = isFree;
	}

	public List<SelfAddrEntity> getSelf_addr_array() {
		return self_addr_array;
	}

	public void setSelf_addr_array(List<SelfAddrEntity> self_addr_array) {
		this.self_addr_array = self_addr_array;
	}



	/**
	 * Lists the fields from is_self through seller; isFree and self_addr_array are not printed.
	 */
	@Override
	public String toString() {
		return "ShopCartGoodsEntity [is_self=" + is_self + ", goods_id=" + goods_id + ", isSecondBuy=" + isSecondBuy
				+ ", price=" + price + ", pic=" + pic + ", name=" + name + ", src_price=" + src_price + ", count="
				+ count + ", gsps=" + gsps + ", status=" + status + ", tips=" + tips+ ", id="
				+ id + ", seller=" + seller + "]";
	}
	
	

}
