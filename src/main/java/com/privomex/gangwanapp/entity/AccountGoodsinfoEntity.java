/*
 * Describes one goods line with ids, name, image, quantity and several price values kept as
 * strings, plus nested full-cut and full-discount objects and a list of GoodsGspsEntity. Each
 * field has a plain getter and setter that store and return the reference as given, with no
 * parsing, copying or null checks. Callers must convert the price and amount strings themselves.
 * Any list passed to setGsps stays shared with the caller.
 */
package com.privomex.gangwanapp.entity;

import java.util.List;

public class AccountGoodsinfoEntity {
  private String bargain_status;
  private String cart_type;
  private String combinGoodsinfo;
  private String discountPromotion;
  /**
   * gc_fullCut and gc_fullDiscount hold nested GcFullCut and GcFullDiscount objects. Either is
   * null until set, so a reader must check before dereferencing.
   */
  private GcFullCut gc_fullCut;
  private GcFullDiscount gc_fullDiscount;
  private String gc_id;
  /**
   * Prices and the amount are strings, not numbers, so arithmetic needs an explicit parse. A parse
   * such as Float.parseFloat throws on null, empty or non-numeric text.
   */
  private String gc_price;
  private String goodsShipFlag;
  private String goods_amount;
  private String goods_id;
  private String goods_img;
  private String goods_name;
  private String goods_price;
  private String group_buy;
  /**
   * gsps is null until setGsps runs, so code that iterates it must treat null separately from an
   * empty list.
   */
  private List<GoodsGspsEntity> gsps;
  private String selfAddressAreaInfo;
  private String store_price;

  public String getBargain_status()
  {
    return this.bargain_status;
  }

  public String getCart_type() {
    return this.cart_type;
  }
  public String getCombinGoodsinfo() {
    return this.combinGoodsinfo;
  }
  public String getDiscountPromotion() {
    return this.discountPromotion;
  }
  public GcFullCut getGc_fullCut() {
    return this.gc_fullCut;
  }
  public GcFullDiscount getGc_fullDiscount() {
    return this.gc_fullDiscount;
  }
  public String getGc_id() {
    return this.gc_id;
  }
  public String getGc_price() {
    return this.gc_price;
  }
  public String getGoodsShipFlag() {
    return this.goodsShipFlag;
  }
  public String getGoods_amount() {
    return this.goods_amount;
  }
  public String getGoods_id() {
    return this.goods_id;
  }
  public String getGoods_img() {
    return this.goods_img;
  }
  public String getGoods_name() {
    return this.goods_name;
  }
  public String getGoods_price() {
    return this.goods_price;
  }
  public String getGroup_buy() {
    return this.group_buy;
  }
  public List<GoodsGspsEntity> getGsps() {
    return this.gsps;
  }
  public String getSelfAddressAreaInfo() {
    return this.selfAddressAreaInfo;
  }

  public String getStore_price()
  {
    return this.store_price;
  }

  public void setBargain_status(String bargain_status)
  {
    this.bargain_status = bargain_status;
  }

  public void setCart_type(String cart_type) {
    this.cart_type = cart_type;
  }

  public void setCombinGoodsinfo(String combinGoodsinfo) {
    this.combinGoodsinfo = combinGoodsinfo;
  }

  public void setDiscountPromotion(String discountPromotion) {
    this.discountPromotion = discountPromotion;
  }

  public void setGc_fullCut(GcFullCut gc_fullCut) {
    this.gc_fullCut = gc_fullCut;
  }

  public void setGc_fullDiscount(GcFullDiscount gc_fullDiscount) {
    this.gc_fullDiscount = gc_fullDiscount;
  }

  public void setGc_id(String gc_id) {
    this.gc_id = gc_id;
  }

  public void setGc_price(String gc_price) {
    this.gc_price = gc_price;
  }

  public void setGoodsShipFlag(String goodsShipFlag) {
    this.goodsShipFlag = goodsShipFlag;
  }

  public void setGoods_amount(String goods_amount) {
    this.goods_amount = goods_amount;
  }

  public void setGoods_id(String goods_id) {
    this.goods_id = goods_id;
  }

  public void setGoods_img(String goods_img) {
    this.goods_img = goods_img;
  }

  public void setGoods_name(String goods_name) {
    this.goods_name = goods_name;
  }

  public void setGoods_price(String goods_price) {
    this.goods_price = goods_price;
  }

  public void setGroup_buy(String group_buy) {
    this.group_buy = group_buy;
  }

  /**
   * Stores the caller's list itself, so later changes to that list show through getGsps.
   */
  public void setGsps(List<GoodsGspsEntity> gsps) {
    this.gsps = gsps;
  }

  public void setSelfAddressAreaInfo(String selfAddressAreaInfo) {
    this.selfAddressAreaInfo = selfAddressAreaInfo;
  }

  public void setStore_price(String store_price)
  {
    this.store_price = store_price;
  }
}
