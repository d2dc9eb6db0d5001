/*
 * Holds a discount, a fullPrice and a goods sale total as floats, together with id, se_id and
 * se_name strings. Each value sits behind a getter and setter that store and return it unchanged.
 */
package com.privomex.gangwanapp.entity;

public class FullDiscountSpe {
    /**
     * This field has no initialiser, so discount reads 0.0 until setDiscount runs, whereas
     * GcFullDiscount starts its discount at 10.0.
     */
    private float discount;
    private float fullPrice;
    private float goodsTotalSalePrice;
    private String id;
    private String se_id;
    private String se_name;

    public float getDiscount() {
        return this.discount;
    }

    public float getFullPrice() {
        return this.fullPrice;
    }

    public float getGoodsTotalSalePrice() {
        return this.goodsTotalSalePrice;
    }

    public String getId() {
        return this.id;
    }

    public String getSe_id() {
        return this.se_id;
    }

    public String getSe_name() {
        return this.se_name;
    }

    public void setDiscount(float discount) {
        this.discount = discount;
    }

    public void setFullPrice(float fullPrice) {
        this.fullPrice = fullPrice;
    }

    public void setGoodsTotalSalePrice(float goodsTotalSalePrice) {
        this.goodsTotalSalePrice = goodsTotalSalePrice;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setSe_id(String se_id) {
        this.se_id = se_id;
    }

    public void setSe_name(String se_name) {
        this.se_name = se_name;
    }
}
