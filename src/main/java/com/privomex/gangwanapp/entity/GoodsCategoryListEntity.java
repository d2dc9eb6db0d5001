/*
 * Describes one goods row held in GoodsCategoryEntity's goodsList: image, name, serial, id,
 * prices, inventory, sales count, promotion, listing time and a sku list of GoodsSKUEntity. Every
 * field except sku is a String, including the numeric ones, and each private field has a
 * pass-through getter and setter.
 */
package com.privomex.gangwanapp.entity;

import java.util.List;

public class GoodsCategoryListEntity {
    private String goods_image;
    /**
     * Inventory and sellcount are text, so a value such as "12" must be parsed before any numeric
     * comparison. Sorting them as strings would put "100" before "20".
     */
    private String goods_inventory;
    private String goods_name;
    /**
     * goods_price and store_price are both Strings, so no rounding or arithmetic happens in this
     * class, and a caller parsing "9.90" gets 9.9.
     */
    private String goods_price;
    private String goods_serial;
    private String id;
    private String promotion;
    private String sellcount;
    /**
     * sku holds the caller's list object as is, and the getter returns that same reference. It
     * stays null until setSku runs.
     */
    private List<GoodsSKUEntity> sku;
    private String store_price;
    /**
     * up_time is raw text, and this class enforces no format on it.
     */
    private String up_time;

    public String getGoods_image() {
        return this.goods_image;
    }

    public String getGoods_inventory() {
        return this.goods_inventory;
    }

    public String getGoods_name() {
        return this.goods_name;
    }

    public String getGoods_price() {
        return this.goods_price;
    }

    public String getGoods_serial() {
        return this.goods_serial;
    }

    public String getId() {
        return this.id;
    }

    public String getPromotion() {
        return this.promotion;
    }

    public String getSellcount() {
        return this.sellcount;
    }

    public List<GoodsSKUEntity> getSku() {
        return this.sku;
    }

    public String getStore_price() {
        return this.store_price;
    }

    public String getUp_time() {
        return this.up_time;
    }

    public void setGoods_image(String goods_image) {
        this.goods_image = goods_image;
    }

    public void setGoods_inventory(String goods_inventory) {
        this.goods_inventory = goods_inventory;
    }

    public void setGoods_name(String goods_name) {
        this.goods_name = goods_name;
    }

    public void setGoods_price(String goods_price) {
        this.goods_price = goods_price;
    }

    public void setGoods_serial(String goods_serial) {
        this.goods_serial = goods_serial;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setPromotion(String promotion) {
        this.promotion = promotion;
    }

    public void setSellcount(String sellcount) {
        this.sellcount = sellcount;
    }

    public void setSku(List<GoodsSKUEntity> sku) {
        this.sku = sku;
    }

    public void setStore_price(String store_price) {
        this.store_price = store_price;
    }

    public void setUp_time(String up_time) {
        this.up_time = up_time;
    }
}
