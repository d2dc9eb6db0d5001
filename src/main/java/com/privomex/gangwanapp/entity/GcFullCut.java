/*
 * Holds a cutPrice and fullCutPrice pair with an id and se_id, the same amounts as FullCutSpe but
 * without the sale total and name. Each private field has a plain getter and setter, and the
 * floats start at 0.0.
 */
package com.privomex.gangwanapp.entity;

public class GcFullCut {
    private float cutPrice;
    private float fullCutPrice;
    private String id;
    private String se_id;

    public float getCutPrice() {
        return this.cutPrice;
    }

    public float getFullCutPrice() {
        return this.fullCutPrice;
    }

    public String getId() {
        return this.id;
    }

    public String getSe_id() {
        return this.se_id;
    }

    public void setCutPrice(float cutPrice) {
        this.cutPrice = cutPrice;
    }

    public void setFullCutPrice(float fullCutPrice) {
        this.fullCutPrice = fullCutPrice;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setSe_id(String se_id) {
        this.se_id = se_id;
    }
}
