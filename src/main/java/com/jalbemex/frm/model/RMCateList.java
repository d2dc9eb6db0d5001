/*
 * Serializable result object for a list of CateInfo category entries, kept alongside an error code
 * and error text.
 */
package com.jalbemex.frm.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 室内POI类别数据
 */
public class RMCateList implements Serializable{
    private static final long serialVersionUID = 1L;
    /**
     * 错误码
     */
    private int error_code=-1;
    /**
     * Reads -1 from the field initializer until setError_code assigns another value.
     */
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
     * 类别信息列表
     */
    private ArrayList<CateInfo> catelist;
    /**
     * Null until setCatelist runs; the returned list is the same instance that was passed in.
     */
    public ArrayList<CateInfo> getCatelist() {
        return catelist;
    }
    public void setCatelist(ArrayList<CateInfo> catelist) {
        this.catelist = catelist;
    }
    
}
