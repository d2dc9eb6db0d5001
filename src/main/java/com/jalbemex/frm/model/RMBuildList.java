/*
 * Serializable result object carrying an error code and text plus a list of CityInfo, each of
 * which nests its own BuildInfo list, giving a two-level city-then-building structure.
 */
package com.jalbemex.frm.model;

import java.io.Serializable;
import java.util.ArrayList;

public class RMBuildList implements Serializable{
    private static final long serialVersionUID = 1L;
    /**
     * 错误码
     */
    private int error_code=-1;
    /**
     * 错误文本
     */
    private String error_msg;
    /**
     * 下载城市和建筑物信息列表
     */
    private ArrayList<CityInfo> citylist;
    public int getError_code() {
        return error_code;
    }
    public String getError_msg() {
        return error_msg;
    }
    public void setError_code(int error_code) {
        this.error_code = error_code;
    }
    /**
     * Returns the stored list itself, or null if setCitylist was never called.
     */
    public ArrayList<CityInfo> getCitylist() {
        return citylist;
    }
    public void setCitylist(ArrayList<CityInfo> citylist) {
        this.citylist = citylist;
    }
    public void setError_msg(String error_msg) {
        this.error_msg = error_msg;
    }
}
