/*
 * Public-field holder with no methods that keeps the times as strings and the status as an int
 * beside its text.
 */
package com.privomex.gangwanapp.entity;

public class GetMyPrizes2OfflineEntity {
    public String begin_time;
    public String end_time;
    public String goods_image;
    public String goods_name;
    public int off_act_id;
    public String offlineGoods_type;
    public int status;
    public String status_txt;
}
