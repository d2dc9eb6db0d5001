/*
 * Pairs a begin time and an end time, kept as strings, with a list of ByTimeGoods, each behind a
 * plain getter and setter.
 */
package com.privomex.gangwanapp.entity;

import java.util.List;

public class ByTimeEntity {
  /**
   * The times stay unparsed strings, and nothing checks that the begin time comes before the end
   * time.
   */
  private String beginTime;
  private String endTime;
  private List<ByTimeGoods> goodsgroup;

  public String getBeginTime()
  {
    return this.beginTime;
  }

  public String getEndTime() {
    return this.endTime;
  }

  public List<ByTimeGoods> getGoodsgroup() {
    return this.goodsgroup;
  }

  public void setBeginTime(String beginTime) {
    this.beginTime = beginTime;
  }

  public void setEndTime(String endTime) {
    this.endTime = endTime;
  }

  public void setGoodsgroup(List<ByTimeGoods> goodsgroup) {
    this.goodsgroup = goodsgroup;
  }
}
