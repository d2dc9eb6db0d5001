/*
 * Holds four public fields: two int ids, plus fullPrice and discount as floats.
 */
package com.privomex.gangwanapp.entity;

/**
 * 满折信息
 */
public class __gc_fullDiscount {

    public int se_id;
    public int id;
    public float fullPrice;
    public float discount;
}
