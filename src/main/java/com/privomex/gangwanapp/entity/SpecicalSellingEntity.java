/*
 * Holds one store's special-price goods record as private fields, each behind a plain getter and
 * setter pair. The fields cover store, goods, class, SKU, price, discount, inventory and status.
 * Nothing is computed or checked: every value read back is exactly the last one set, or the Java
 * default (0 or null) if it was never set. Per-item inventory detail is kept as a list of
 * SpecialInventoryDetail, and toString gathers all fields into one line for logging.
 */
package com.privomex.gangwanapp.entity;

import java.util.List;

/**
 * 商户的特价
 */
public class SpecicalSellingEntity {

	private String brand_name;

	/**
	 * Kept as a float and set on its own, apart from goods_price and salePrice; no code here
	 * derives any one of them from the others.
	 */
	private float discount;

	private long goods_class_id;

	private String goods_class_name;

	private long goods_id;

	private String goods_img;

	/**
	 * A plain int count with no bound enforced, so zero or negative values are stored as given.
	 */
	private int goods_inventory;

  /**
   * The setter stores this list reference and the getter returns it, with no copy in either
   * direction. A caller that changes the returned list therefore changes this object's detail too.
   * The field is null until set.
   */
  private List<SpecialInventoryDetail> goods_inventory_detail;

	private String goods_name;

	private String goods_name_sub;

	private float goods_price;

	/**
	 * Declared long while goods_price and salePrice are float, so this field holds whole numbers
	 * only. Any conversion between it and the float prices is left to callers.
	 */
	private long goods_sku_price;

	private String goods_skuid;

	/**
	 * A raw int code; this class defines no allowed values and checks none.
	 */
	private int goods_status;

	private long id;

	private float salePrice;

	private long storeId;

	private String storeName;

	public String getBrand_name() {
		return brand_name;
	}

	public float getDiscount() {
		return discount;
	}

	public long getGoods_class_id() {
		return goods_class_id;
	}

	public String getGoods_class_name() {
		return goods_class_name;
	}

	public long getGoods_id() {
		return goods_id;
	}

	public String getGoods_img() {
		return goods_img;
	}

	public int getGoods_inventory() {
		return goods_inventory;
	}

	public List<SpecialInventoryDetail> getGoods_inventory_detail() {
		return goods_inventory_detail;
	}

	public String getGoods_name() {
		return goods_name;
	}

	public String getGoods_name_sub() {
		return goods_name_sub;
	}

	public float getGoods_price() {
		return goods_price;
	}

	public long getGoods_sku_price() {
		return goods_sku_price;
	}

	public String getGoods_skuid() {
		return goods_skuid;
	}

	public int getGoods_status() {
		return goods_status;
	}

	public long getId() {
		return id;
	}

	public float getSalePrice() {
		return salePrice;
	}

	public long getStoreId() {
		return storeId;
	}

	public String getStoreName() {
		return storeName;
	}

	public void setBrand_name(String brand_name) {
		this.brand_name = brand_name;
	}

	public void setDiscount(float discount) {
		this.discount = discount;
	}

	public void setGoods_class_id(long goods_class_id) {
		this.goods_class_id = goods_class_id;
	}

	public void setGoods_class_name(String goods_class_name) {
		this.goods_class_name = goods_class_name;
	}

	public void setGoods_id(long goods_id) {
		this.goods_id = goods_id;
	}

	public void setGoods_img(String goods_img) {
		this.goods_img = goods_img;
	}

	public void setGoods_inventory(int goods_inventory) {
		this.goods_inventory = goods_inventory;
	}

	public void setGoods_inventory_detail(
			List<SpecialInventoryDetail> goods_inventory_detail) {
		this.goods_inventory_detail = goods_inventory_detail;
	}

	public void setGoods_name(String goods_name) {
		this.goods_name = goods_name;
	}

	public void setGoods_name_sub(String goods_name_sub) {
		this.goods_name_sub = goods_name_sub;
	}

	public void setGoods_price(float goods_price) {
		this.goods_price = goods_price;
	}

	public void setGoods_sku_price(long goods_sku_price) {
		this.goods_sku_price = goods_sku_price;
	}


	public void setGoods_skuid(String goods_skuid) {
		this.goods_skuid = goods_skuid;
	}

	public void setGoods_status(int goods_status) {
		this.goods_status = goods_status;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setSalePrice(float salePrice) {
		this.salePrice = salePrice;
	}

	public void setStoreId(long storeId) {
		this.storeId = storeId;
	}

	public void setStoreName(String storeName) {
		this.storeName = storeName;
	}

	/**
	 * Lists the fields in a different order from their declarations. Null Strings and a null list
	 * print as "null", and a set list prints through its own toString.
	 */
	@Override
	public String toString() {
		return "SpecicalSellingEntity [id=" + id + ", storeName=" + storeName
				+ ", salePrice=" + salePrice + ", goods_price=" + goods_price
				+ ", goods_name=" + goods_name + ", goods_id=" + goods_id
				+ ", discount=" + discount + ", brand_name=" + brand_name
				+ ", goods_inventory=" + goods_inventory + ", goods_status="
				+ goods_status + ", goods_skuid=" + goods_skuid
				+ ", goods_sku_price=" + goods_sku_price + ", storeId="
				+ storeId + ", goods_class_name=" + goods_class_name
				+ ", goods_class_id=" + goods_class_id + ", goods_img="
				+ goods_img + ", goods_name_sub=" + goods_name_sub
				+ ", GoodsInventoryDetail=" + goods_inventory_detail + "]";
	}
	
	
	

}
