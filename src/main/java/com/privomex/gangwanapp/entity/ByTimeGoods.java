/*
 * Describes one goods item with long ids, a name, an image, an int inventory and two float prices,
 * each behind a plain getter and setter. toString lists all seven fields.
 */
package com.privomex.gangwanapp.entity;

public class ByTimeGoods {
  /**
   * goods_id and id are separate long fields, and both default to 0 when unset.
   */
  private long goods_id;
  private String goods_img;
  private int goods_inventory;
  private String goods_name;
  /**
   * Prices are floats, so a value like 0.1 is stored only approximately and prints in float form,
   * for example 19.9 rather than 19.90.
   */
  private float goods_price;
  private long id;
  private float secondPrice;

  public long getGoods_id()
  {
    return this.goods_id;
  }

  public String getGoods_img() {
    return this.goods_img;
  }

  public int getGoods_inventory() {
    return this.goods_inventory;
  }

  public String getGoods_name() {
    return this.goods_name;
  }

  public float getGoods_price() {
    return this.goods_price;
  }

  public long getId() {
    return this.id;
  }

  public float getSecondPrice() {
    return this.secondPrice;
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

  public void setGoods_name(String goods_name) {
    this.goods_name = goods_name;
  }

  public void setGoods_price(float goods_price) {
    this.goods_price = goods_price;
  }

  public void setId(long id) {
    this.id = id;
  }

  public void setSecondPrice(float secondPrice) {
    this.secondPrice = secondPrice;
  }

  /**
   * The output starts with id and then goods_id, which is not the declaration order.
   */
  public String toString() {
    return "ByTimeGoods [id=" + this.id + ", goods_id=" + this.goods_id + ", goods_name=" + this.goods_name + ", goods_img=" + this.goods_img + ", goods_price=" + this.goods_price + ", secondPrice=" + this.secondPrice + ", goods_inventory=" + this.goods_inventory + "]";
  }
}
