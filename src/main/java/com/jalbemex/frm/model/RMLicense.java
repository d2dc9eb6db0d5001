/*
 * Serializable result object carrying an authorization key string and a time limit string along
 * with an error code and error text; all four are stored as given with no parsing or checks.
 */
package com.jalbemex.frm.model;

import java.io.Serializable;

public class RMLicense implements Serializable{
    private static final long serialVersionUID = 1L;
    /**
     * 服务端认证码
     */
    private String auth_key;
    /**
     * 授权时长
     */
    private String time_limit;
    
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
    /**
     * The limit is kept as a String, so any numeric use needs parsing by the caller.
     */
    public String getTime_limit() {
        return time_limit;
    }
    public void setTime_limit(String time_limit) {
        this.time_limit = time_limit;
    }
    public void setError_msg(String error_msg) {
        this.error_msg = error_msg;
    }
    /**
     * 错误文本
     */
    private String error_msg;
    /**
     * Returns the key exactly as set, or null if setAuth_key was never called.
     */
    public String getAuth_key() {
        return auth_key;
    }
    public void setAuth_key(String auth_key) {
        this.auth_key = auth_key;
    }
    
    
   
}
