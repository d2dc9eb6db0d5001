/*
 * Describes one coupon tied to a special event: its id, name and image, begin and end times as
 * strings, and two float amounts. Besides plain getters and setters, it offers toJSonString, which
 * builds a JSON object by hand. The two floats are written as bare numbers, and every string field
 * goes through quote. A plain toString is also provided.
 */
package com.privomex.gangwanapp.entity;

public class CouponInfoSpe {
  private String couponInfo_begin_time;
  private String couponInfo_end_time;
  /**
   * coupon_order_amount and couponinfo_price are floats that toJSonString writes unquoted, for
   * example 5.0.
   */
  private float coupon_order_amount;
  private String couponinfo_id;
  private String couponinfo_img;
  private String couponinfo_name;
  private float couponinfo_price;
  private String specialEvent_id;

  public String getCouponInfo_begin_time()
  {
    return this.couponInfo_begin_time;
  }

  public String getCouponInfo_end_time()
  {
    return this.couponInfo_end_time;
  }

  public float getCoupon_order_amount() {
    return this.coupon_order_amount;
  }

  public String getCouponinfo_id() {
    return this.couponinfo_id;
  }

  public String getCouponinfo_img() {
    return this.couponinfo_img;
  }

  public String getCouponinfo_name() {
    return this.couponinfo_name;
  }

  public float getCouponinfo_price() {
    return this.couponinfo_price;
  }

  public String getSpecialEvent_id() {
    return this.specialEvent_id;
  }

  public void setCouponInfo_begin_time(String couponInfo_begin_time) {
    this.couponInfo_begin_time = couponInfo_begin_time;
  }

  public void setCouponInfo_end_time(String couponInfo_end_time) {
    this.couponInfo_end_time = couponInfo_end_time;
  }

  public void setCoupon_order_amount(float coupon_order_amount) {
    this.coupon_order_amount = coupon_order_amount;
  }

  public void setCouponinfo_id(String couponinfo_id) {
    this.couponinfo_id = couponinfo_id;
  }

  public void setCouponinfo_img(String couponinfo_img) {
    this.couponinfo_img = couponinfo_img;
  }

  public void setCouponinfo_name(String couponinfo_name) {
    this.couponinfo_name = couponinfo_name;
  }

  public void setCouponinfo_price(float couponinfo_price) {
    this.couponinfo_price = couponinfo_price;
  }

  public void setSpecialEvent_id(String specialEvent_id) {
    this.specialEvent_id = specialEvent_id;
  }

  /**
   * The key order is fixed by this concatenation. For example, the output starts
   * {"couponinfo_price":5.0,"couponinfo_img":null, when the price is 5 and the image is unset.
   */
  public String toJSonString() {
    return "{\"couponinfo_price\":" + this.couponinfo_price + ",\"couponinfo_img\":" + quote(this.couponinfo_img) + ",\"couponinfo_name\":" + quote(this.couponinfo_name) + ",\"couponinfo_id\":" + quote(this.couponinfo_id) + ",\"specialEvent_id\":" + quote(this.specialEvent_id) + ",\"couponInfo_begin_time\":" + quote(this.couponInfo_begin_time) + ",\"couponInfo_end_time\":" + quote(this.couponInfo_end_time) + ",\"coupon_order_amount\":" + this.coupon_order_amount + "}";
  }

  /**
   * Returns the bare word null for a null string; otherwise it wraps the string in double quotes
   * after escaping it. Backslashes are doubled first, so the backslashes added before quotes are
   * not doubled again. For the input a"b it returns "a\"b".
   */
  private static String quote(String s) {
    if (s == null) {
      return "null";
    }
    return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
  }

  /**
   * Unlike toJSonString, strings appear here without quotes and a null field prints as null.
   */
  public String toString()
  {
    return "couponinfo_price=" + this.couponinfo_price + ", couponinfo_img=" + this.couponinfo_img + ", couponinfo_name=" + this.couponinfo_name + ", couponinfo_id=" + this.couponinfo_id + ", specialEvent_id=" + this.specialEvent_id + ", couponInfo_begin_time=" + this.couponInfo_begin_time + ", couponInfo_end_time=" + this.couponInfo_end_time + ", coupon_order_amount=" + this.coupon_order_amount + "]";
  }
}
