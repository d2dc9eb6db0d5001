/*
 * Serializable result object wrapping one Floor together with an error code and error text, each
 * exposed through a get/set pair.
 */
package com.jalbemex.frm.model;

import com.jalbemex.common.model.Floor;

import java.io.Serializable;

public class RMFloorDetail implements Serializable{
    private static final long serialVersionUID = 1L;
    /**
     * 错误码
     */
    private int error_code=-1;
    
    /**
     * Starts at -1 from the field initializer.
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
     * 楼层详细信息
     */
    private Floor floor;

    /**
     * Null until setFloor is called; the getter and setter pass the same reference through.
     */
    public Floor getFloor() {
        return floor;
    }
    public void setFloor(Floor floor) {
        this.floor = floor;
    }
    
}
