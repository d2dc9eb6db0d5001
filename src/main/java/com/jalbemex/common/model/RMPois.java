package com.jalbemex.common.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * POI搜索结果. error_code defaults to -1 until set; poilist stays null when nothing was found.
 */
public class RMPois implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * 错误码
	 */
	private int error_code = -1;
	/**
	 * 错误文本
	 */
	private String error_msg;
	/**
	 * POI列表
	 */
	private ArrayList<POI> poilist;

	public int getError_code() {
		return error_code;
	}

	public String getError_msg() {
		return error_msg;
	}

	public ArrayList<POI> getPoilist() {
		return poilist;
	}

	public void setError_code(int error_code) {
		this.error_code = error_code;
	}

	public void setError_msg(String error_msg) {
		this.error_msg = error_msg;
	}

	public void setPoilist(ArrayList<POI> poilist) {
		this.poilist = poilist;
	}
}
