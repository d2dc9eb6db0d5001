/*
 * Holds three float amounts (cutPrice, fullCutPrice, goodsTotalSalePrice) and two strings (id,
 * specialEventIds) in private fields, each reached only through its own getter and setter. Nothing
 * is computed or checked, so unset floats read as 0.0 and unset strings as null.
 */
package com.privomex.gangwanapp.entity;

public class FullCutAcrossSpe {
    private float cutPrice;
    private float fullCutPrice;
    private float goodsTotalSalePrice;
    private String id;
    /**
     * All event ids share this one String, so how several ids are separated is decided by whoever
     * builds the value.
     */
    private String specialEventIds;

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

    public String getSpecialEventIds() {
        return this.specialEventIds;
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

    public void setSpecialEventIds(String specialEventIds) {
        this.specialEventIds = specialEventIds;
    }
}
