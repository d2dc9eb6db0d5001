/*
 * Groups a category's query values (brand, className, classid, keyword, orderby), a count and the
 * matching list of GoodsCategoryListEntity items. Each private field has a getter and setter that
 * pass values through unchanged.
 */
package com.privomex.gangwanapp.entity;

import java.util.List;

public class GoodsCategoryEntity {
    private String brand;
    private String className;
    private String classid;
    /**
     * count is kept as a String, so a caller that needs it as a number must parse it and handle
     * null or non-numeric text.
     */
    private String count;
    /**
     * The setter keeps the caller's list object and the getter returns that same object, so later
     * edits to the list show through this entity. The field is null until setGoodsList runs.
     */
    private List<GoodsCategoryListEntity> goodsList;
    private String keyword;
    private String orderby;

    public String getBrand() {
        return this.brand;
    }

    public String getClassName() {
        return this.className;
    }

    public String getClassid() {
        return this.classid;
    }

    public String getCount() {
        return this.count;
    }

    public List<GoodsCategoryListEntity> getGoodsList() {
        return this.goodsList;
    }

    public String getKeyword() {
        return this.keyword;
    }

    public String getOrderby() {
        return this.orderby;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public void setClassid(String classid) {
        this.classid = classid;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public void setGoodsList(List<GoodsCategoryListEntity> goodsList) {
        this.goodsList = goodsList;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setOrderby(String orderby) {
        this.orderby = orderby;
    }
}
