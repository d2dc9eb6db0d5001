/*
 * Holds four public fields: two int ids, plus fullCutPrice and cutPrice as floats.
 */
package com.privomex.gangwanapp.entity;

/**
 * 满减信息
 */
public class __gc_fullCut {

    public int se_id;
    public int id;
    public float fullCutPrice;
    public float cutPrice;
}
