/*
 * Serializable result object holding a single POI with an error code and error text, all set and
 * read through plain accessors.
 */
package com.jalbemex.frm.model;

import com.jalbemex.common.model.POI;

import java.io.Serializable;

public class RMPoiDetail implements Serializable{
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
     * POI详细信息
     */
    private POI poi;
    /**
     * Returns -1 from the field initializer until setError_code is called.
     */
    public int getError_code() {
        return error_code;
    }
    public String getError_msg() {
        return error_msg;
    }
    /**
     * Null until setPoi runs.
     */
    public POI getPoi() {
        return poi;
    }
    public void setError_code(int error_code) {
        this.error_code = error_code;
    }
    public void setError_msg(String error_msg) {
        this.error_msg = error_msg;
    }
    public void setPoi(POI poi) {
        this.poi = poi;
    }
    
}
