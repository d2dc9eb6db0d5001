/*
 * Serializable result object holding an error code, error text and one BuildInfo, each exposed
 * through a plain get/set pair; the error code starts at -1 from its initializer.
 */
package com.jalbemex.frm.model;

import com.jalbemex.common.model.BuildInfo;

import java.io.Serializable;

public class RMBuildDetail implements Serializable{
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
     * 建筑物详细信息
     */
    private BuildInfo build;
    
    /**
     * Returns null until setBuild has been called, since the field has no initializer.
     */
    public BuildInfo getBuild() {
        return build;
    }
    public void setBuild(BuildInfo build) {
        this.build = build;
    }
    
    
}
