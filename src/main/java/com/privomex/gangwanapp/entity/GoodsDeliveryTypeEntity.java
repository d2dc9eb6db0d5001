/*
 * Adds a way and a price, both kept as strings, to what the class inherits from BaseEntity.
 * Neither value is parsed or checked.
 */
package com.privomex.gangwanapp.entity;

public class GoodsDeliveryTypeEntity extends BaseEntity {
    private String price;
    private String way;

    public String getPrice() {
        return this.price;
    }

    public String getWay() {
        return this.way;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setWay(String way) {
        this.way = way;
    }
}
