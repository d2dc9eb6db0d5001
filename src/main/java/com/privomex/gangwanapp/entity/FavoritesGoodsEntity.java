/*
 * Holds one favourited goods entry in public fields: ids, name and first image path as strings, a
 * coupon amount as text, and two float prices. Getters and setters exist only for the four string
 * fields favorite_id, goodsFirstImagePath, goodsID and goodsName, so coupon_amount and both prices
 * are read and written directly.
 */
package com.privomex.gangwanapp.entity;

public class FavoritesGoodsEntity {
    public String coupon_amount;
    public String favorite_id;
    public String goodsFirstImagePath;
    public String goodsID;
    public String goodsName;
    public float goods_current_price;
    public float goods_price;

    public String getFavorite_id() {
        return this.favorite_id;
    }

    public String getGoodsFirstImagePath() {
        return this.goodsFirstImagePath;
    }

    public String getGoodsID() {
        return this.goodsID;
    }

    public String getGoodsName() {
        return this.goodsName;
    }

    public void setFavorite_id(String favorite_id) {
        this.favorite_id = favorite_id;
    }

    public void setGoodsFirstImagePath(String goodsFirstImagePath) {
        this.goodsFirstImagePath = goodsFirstImagePath;
    }

    public void setGoodsID(String goodsID) {
        this.goodsID = goodsID;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }
}
