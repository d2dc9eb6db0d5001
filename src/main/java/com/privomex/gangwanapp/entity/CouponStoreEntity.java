/*
 * Holds a store's id and name with two strings named rapidDisount and rapidDisountMsg, each behind
 * a plain getter and setter.
 */
package com.privomex.gangwanapp.entity;

public class CouponStoreEntity {
  /**
   * The name rapidDisount, as written, forms the accessor names getRapidDisount and
   * setRapidDisount, so callers must use it exactly.
   */
  private String rapidDisount;
  private String rapidDisountMsg;
  private String store_id;
  private String store_name;

  public String getRapidDisount()
  {
    return this.rapidDisount;
  }

  public String getRapidDisountMsg() {
    return this.rapidDisountMsg;
  }

  public String getStore_id() {
    return this.store_id;
  }

  public String getStore_name() {
    return this.store_name;
  }

  public void setRapidDisount(String rapidDisount) {
    this.rapidDisount = rapidDisount;
  }

  public void setRapidDisountMsg(String rapidDisountMsg) {
    this.rapidDisountMsg = rapidDisountMsg;
  }

  public void setStore_id(String store_id) {
    this.store_id = store_id;
  }

  public void setStore_name(String store_name) {
    this.store_name = store_name;
  }
}
