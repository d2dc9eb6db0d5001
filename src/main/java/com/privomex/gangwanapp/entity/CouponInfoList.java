/*
 * Groups one special event's id and name with the list of CouponInfoSpe coupons under it, and
 * builds a verbose toString.
 */
package com.privomex.gangwanapp.entity;

import java.util.List;

public class CouponInfoList {
  private List<CouponInfoSpe> couponInfoArray;
  private String specialEvent_name;
  private String specialEvent_id;

  public List<CouponInfoSpe> getCouponInfoArray()
  {
    return this.couponInfoArray;
  }

  public String getSpecialEvent_id() {
    return this.specialEvent_id;
  }

  public String getSpecialEvent_name() {
    return this.specialEvent_name;
  }

  public void setCouponInfoArray(List<CouponInfoSpe> couponInfoArray) {
    this.couponInfoArray = couponInfoArray;
  }

  public void setSpecialEvent_id(String specialEvent_id) {
    this.specialEvent_id = specialEvent_id;
  }

  public void setSpecialEvent_name(String specialEvent_name) {
    this.specialEvent_name = specialEvent_name;
  }

  /**
   * Prints each field twice, once directly and once through its getter, then the class, the
   * hashCode and Object's toString. The list part calls each CouponInfoSpe's toString, so the
   * output grows with the list length, and a null list prints as null.
   */
  public String toString()
  {
    return "CouponInfoList [couponInfoArray=" + this.couponInfoArray + ", specialEvent_name=" + this.specialEvent_name + ", specialEvent_id=" + this.specialEvent_id + ", getCouponInfoArray()=" + getCouponInfoArray() + ", getSpecialEvent_name()=" + getSpecialEvent_name() + ", getSpecialEvent_id()=" + getSpecialEvent_id() + ", getClass()=" + getClass() + ", hashCode()=" + hashCode() + ", toString()=" + super.toString() + "]";
  }
}
