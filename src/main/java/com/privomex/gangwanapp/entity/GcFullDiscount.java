/*
 * Holds a discount and a fullPrice as floats, with id and se_id strings, each private and accessed
 * only through its getter and setter.
 */
package com.privomex.gangwanapp.entity;

public class GcFullDiscount {
    /**
     * Starts at 10.0 instead of 0, so getDiscount returns 10.0 on any instance whose setDiscount
     * was never called.
     */
    private float discount = 10.0f;
    private float fullPrice;
    private String id;
    private String se_id;

    public float getDiscount() {
        return this.discount;
    }

    public float getFullPrice() {
        return this.fullPrice;
    }

    public String getId() {
        return this.id;
    }

    public String getSe_id() {
        return this.se_id;
    }

    public void setDiscount(float discount) {
        this.discount = discount;
    }

    public void setFullPrice(float fullPrice) {
        this.fullPrice = fullPrice;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setSe_id(String se_id) {
        this.se_id = se_id;
    }
}
