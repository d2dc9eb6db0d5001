package com.privomex.gangwanapp.entity;

import com.alibaba.fastjson.JSON;

/**
 * 优惠券实体 
 * @ClassName: MyCouponInfo 
 * 
 */
public class MyCouponInfo extends BaseEntity{
	/**优惠券 id*/
	private String sc_id;
	private CouponInfoSpe mCouponInfoSpe;
	
	public String getSc_id() {
		return sc_id;
	}

	public CouponInfoSpe getmCouponInfoSpe() {
		return mCouponInfoSpe;
	}

	public void setSc_id(String sc_id) {
		this.sc_id = sc_id;
	}

	public void setmCouponInfoSpe(CouponInfoSpe mCouponInfoSpe) {
		this.mCouponInfoSpe = mCouponInfoSpe;
	}

	/**
	 * mCouponInfoSpe must be set first or this throws NullPointerException; sc_id is written
	 * as a JSON string, quoted and escaped (null when unset).
	 */
	public String toJSonString(){
		return "{\"sc_id\":"+JSON.toJSONString(sc_id)+",\"mCouponInfoSpe\":"+mCouponInfoSpe.toJSonString()+"}";
	}
	
	@Override
	public String toString() {
		return "MyCouponInfo [sc_id=" + sc_id + ", mCouponInfoSpe="
				+ mCouponInfoSpe + "]";
	}
}
