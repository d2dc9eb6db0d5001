/*
 * A public-field form of the cart line, with the same product, price, seller and pickup data, but
 * count is an int here. It adds a special-event name and ID, plus a full-cut and a full-discount
 * rule. There are no accessors, so code reads and writes the fields directly.
 */
package com.privomex.gangwanapp.entity;

import java.util.List;

public class ShopCartGoodsEntity2 {
	
	public int is_self; // 是否自提，1：是，0不是
	
	public String goods_id; // 商品ID
	
	public String isSecondBuy; 
	
	public String price; // 价格 （促销价）
	
	public String pic; // 图片地址
	
	public String name; // 名称
	
	public String src_price; //原价
	
	public int count; //数量
	
	public List<GoodsGspsEntity> gsps; //商品附加属性

	public String status; // 商品状态
	
	public List<GoodsTipsEntity> tips;	//活动提示	
	
	public String id; //购物车ID
	
	public String seller; //商品卖家
	
	public int isFree; //是否包邮
	
    public List<SelfAddrEntity> self_addr_array; // 自提地址数组
	
    public String specialEvent_name;
    public int specialEvent_id;

     

		// 全场满减实体（购物车商品）

		public static class __gc_fullCut {
			public int mixCount;
			public String mixRule;

			public __gc_fullCut() {
			}

		}

		// 全场折扣实体（购物车商品）
		public static class __gc_fullDiscount
		{
			/**
			 * Holds eleven constants, f0 to f100 in steps of ten. The enum is private, so code
			 * outside ShopCartGoodsEntity2 cannot name its constants.
			 */
			private static enum zk {
				f0, f10, f20, f30, f40, f50, f60, f70, f80, f90, f100;
			}

			public zk type;
			public float lzmProDiscount;
			public int mixCount;
			public String mixRule; // 优惠规则

			public __gc_fullDiscount() {}

		
		}
		
		public com.privomex.gangwanapp.entity.__gc_fullDiscount gc_fullDiscount; // 全场折扣
		
		public com.privomex.gangwanapp.entity.__gc_fullCut gc_fullCut; // 全场满减
		
		
		
	
	

	@Override
	public String toString() {
		return "ShopCartGoodsEntity [is_self=" + is_self + ", goods_id=" + goods_id + ", isSecondBuy=" + isSecondBuy
				+ ", price=" + price + ", pic=" + pic + ", name=" + name + ", src_price=" + src_price + ", count="
				+ count + ", gsps=" + gsps + ", status=" + status + ", tips=" + tips+ ", id="
				+ id + ", seller=" + seller + "]";
	}
	
	


}
