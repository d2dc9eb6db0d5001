/*
 * Holds the same three float amounts as FullCutAcrossSpe, but ties them to a single se_id and
 * se_name instead of a multi-id string. Fields are private with one getter and setter each, and
 * values are stored exactly as given with no relation enforced between the amounts; for example,
 * cutPrice 30 with fullCutPrice 20 is kept unchanged.
 */
package com.privomex.gangwanapp.entity;

public class FullCutSpe {
    private float cutPrice;
    private float fullCutPrice;
    private float goodsTotalSalePrice;
    private String id;
    private String se_id;
    private String se_name;

    public float getCutPrice() {
        return this.cutPrice;
    }

    public float getFullCutPrice() {
        return this.fullCutPrice;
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

    public void setCutPrice(float cutPrice) {
        this.cutPrice = cutPrice;
    }

    public void setFullCutPrice(float fullCutPrice) {
        this.fullCutPrice = fullCutPrice;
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
