/*
 * Groups one store's data: its id, name and logo, a float total, an operate type and a flag, and
 * its goods lines as AccountGoodsinfoEntity objects. It also holds lists of store coupons and of
 * per-special-event coupon, full-cut and full-discount offers. Getters and setters pass list
 * references straight through without copying or null checks, so this object and its caller share
 * the same lists.
 */
package com.privomex.gangwanapp.entity;

import java.util.List;

public class AccountStoreEntity {
  /**
   * CouponInfo is the only field that starts with a capital letter. Its accessors are
   * getCouponInfo and setCouponInfo, and the setter's parameter is the lowercase couponInfo.
   */
  private List<StoreCouponEntity> CouponInfo;
  /**
   * Each CouponInfoList pairs one special event's id and name with that event's CouponInfoSpe
   * entries.
   */
  private List<CouponInfoList> couponInfoArray2SpecialEvent;
  private List<FullCutAcrossSpe> fullCutArray2CrossSpecialEvent;
  private List<FullCutSpe> fullCutArray2SpecialEvent;
  private List<FullDiscountSpe> fullDiscountArray2SpecialEvent;
  /**
   * gc_info holds this store's goods lines. It is null, not empty, until setGc_info runs.
   */
  private List<AccountGoodsinfoEntity> gc_info;
  private String operateType;
  private String sc_id;
  /**
   * sc_totalprice is a float that defaults to 0.0, so a zero total cannot be told apart from an
   * unset one.
   */
  private float sc_totalprice;
  private String specialStore;
  private String store_id;
  private String store_logo;
  private String store_name;

  public List<StoreCouponEntity> getCouponInfo()
  {
    return this.CouponInfo;
  }

  public List<CouponInfoList> getCouponInfoArray2SpecialEvent()
  {
    return this.couponInfoArray2SpecialEvent;
  }

  public List<FullCutAcrossSpe> getFullCutArray2CrossSpecialEvent() {
    return this.fullCutArray2CrossSpecialEvent;
  }

  public List<FullCutSpe> getFullCutArray2SpecialEvent() {
    return this.fullCutArray2SpecialEvent;
  }

  public List<FullDiscountSpe> getFullDiscountArray2SpecialEvent() {
    return this.fullDiscountArray2SpecialEvent;
  }
  public List<AccountGoodsinfoEntity> getGc_info() {
    return this.gc_info;
  }
  public String getOperateType() {
    return this.operateType;
  }
  public String getSc_id() {
    return this.sc_id;
  }
  public float getSc_totalprice() {
    return this.sc_totalprice;
  }

  public String getSpecialStore()
  {
    return this.specialStore;
  }

  public String getStore_id()
  {
    return this.store_id;
  }

  public String getStore_logo()
  {
    return this.store_logo;
  }

  public String getStore_name()
  {
    return this.store_name;
  }

  /**
   * Stores the given list reference in CouponInfo as it is; passing null clears the field.
   */
  public void setCouponInfo(List<StoreCouponEntity> couponInfo)
  {
    this.CouponInfo = couponInfo;
  }

  public void setCouponInfoArray2SpecialEvent(List<CouponInfoList> couponInfoArray2SpecialEvent)
  {
    this.couponInfoArray2SpecialEvent = couponInfoArray2SpecialEvent;
  }

  public void setFullCutArray2CrossSpecialEvent(List<FullCutAcrossSpe> fullCutArray2CrossSpecialEvent) {
    this.fullCutArray2CrossSpecialEvent = fullCutArray2CrossSpecialEvent;
  }

  public void setFullCutArray2SpecialEvent(List<FullCutSpe> fullCutArray2SpecialEvent) {
    this.fullCutArray2SpecialEvent = fullCutArray2SpecialEvent;
  }

  public void setFullDiscountArray2SpecialEvent(List<FullDiscountSpe> fullDiscountArray2SpecialEvent) {
    this.fullDiscountArray2SpecialEvent = fullDiscountArray2SpecialEvent;
  }

  public void setGc_info(List<AccountGoodsinfoEntity> gc_info) {
    this.gc_info = gc_info;
  }

  public void setOperateType(String operateType) {
    this.operateType = operateType;
  }

  public void setSc_id(String sc_id) {
    this.sc_id = sc_id;
  }

  public void setSc_totalprice(float sc_totalprice) {
    this.sc_totalprice = sc_totalprice;
  }

  public void setSpecialStore(String specialStore)
  {
    this.specialStore = specialStore;
  }

  public void setStore_id(String store_id)
  {
    this.store_id = store_id;
  }

  public void setStore_logo(String store_logo)
  {
    this.store_logo = store_logo;
  }

  public void setStore_name(String store_name)
  {
    this.store_name = store_name;
  }
}
