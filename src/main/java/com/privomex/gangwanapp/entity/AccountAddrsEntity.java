/*
 * Holds one address record as six string fields, each read and written only through its own getter
 * and setter with no checks or conversion. Every field stays null until its setter runs, and
 * nothing links the fields to each other.
 */
package com.privomex.gangwanapp.entity;

public class AccountAddrsEntity {
  private String addr_id;
  private String addr_mobile;
  private String addr_name;
  private String addr_type;
  private String addr_value;
  private String area_id;

  /**
   * The accessor names keep the field's underscore, so the bean property is addr_id rather than
   * addrId.
   */
  public String getAddr_id()
  {
    return this.addr_id;
  }

  public String getAddr_mobile() {
    return this.addr_mobile;
  }

  public String getAddr_name() {
    return this.addr_name;
  }

  public String getAddr_type() {
    return this.addr_type;
  }

  public String getAddr_value() {
    return this.addr_value;
  }

  public String getArea_id() {
    return this.area_id;
  }

  public void setAddr_id(String addr_id) {
    this.addr_id = addr_id;
  }

  public void setAddr_mobile(String addr_mobile) {
    this.addr_mobile = addr_mobile;
  }

  public void setAddr_name(String addr_name) {
    this.addr_name = addr_name;
  }

  public void setAddr_type(String addr_type) {
    this.addr_type = addr_type;
  }

  public void setAddr_value(String addr_value) {
    this.addr_value = addr_value;
  }

  public void setArea_id(String area_id) {
    this.area_id = area_id;
  }
}
