/*
 * Four public string fields with no accessors or checks, each null until assigned.
 */
package com.privomex.gangwanapp.entity;

public class HbEntity {
	public String addTime;
	public String best;
    public String couponInfo_amount;
    public String mobile;
}
