/*
 * Serializable result object holding a plain list of city name strings with an error code and
 * error text; unlike RMBuildList it carries no building data.
 */
package com.jalbemex.frm.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 城市Model层
 *
 */
public class RMCityList implements Serializable{
    private static final long serialVersionUID = 1L;
    /**
     * 错误码
     */
    private int error_code=-1;
    public int getError_code() {
        return error_code;
    }
    public String getError_msg() {
        return error_msg;
    }
    public void setError_code(int error_code) {
        this.error_code = error_code;
    }
    public void setError_msg(String error_msg) {
        this.error_msg = error_msg;
    }
    /**
     * 错误文本
     */
    private String error_msg;
	/**
	 * Returns the stored list reference, or null if setCitylist was never called.
	 */
	public ArrayList<String> getCitylist() {
        return citylist;
    }
    public void setCitylist(ArrayList<String> citylist) {
        this.citylist = citylist;
    }
    /**
	 * 城市名称列表
	 */
	private ArrayList<String> citylist;
}
