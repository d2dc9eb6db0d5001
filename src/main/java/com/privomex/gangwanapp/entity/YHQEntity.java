/*
 * Holds one entry as public fields on BaseTwoEntity: dates, names and ids as Strings, and
 * threshold, price and discount as floats.
 */
package com.privomex.gangwanapp.entity;

public class YHQEntity extends BaseTwoEntity {

    public String begin_time;
    public String end_time;
    public String couponinfo_name;
    public String couponinfo_id;
    /**
     * 满足条件
     */
    public float amount;
    /**
     * 金额
     */
    public float price;
    /**
     * 优惠券类型
     * 0-代金券 ；1-活动折扣
     */
    public String sc_id;
    /**
     * 活动id
     */
    public String specialEvent_id;

    /**
     * A public float like price and amount. It stays 0 until assigned, and no code here ties it to
     * sc_id.
     */
    public float discount;

    @Override
    public String toString() {
        return "YHQEntity [begin_time=" + begin_time + ", end_time=" + end_time + ", couponinfo_name=" + couponinfo_name + ", couponinfo_id=" + couponinfo_id
                + ", amount=" + amount + ", price=" + price + ", sc_id=" + sc_id + ", specialEvent_id=" + specialEvent_id + "]";
    }

}
