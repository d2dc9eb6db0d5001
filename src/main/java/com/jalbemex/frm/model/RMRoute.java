/*
 * Serializable route result holding an error code and text, an integer total distance and an
 * ordered list of NavigatePoint entries, each of which can render its own instruction text through
 * getName.
 */
package com.jalbemex.frm.model;

import java.io.Serializable;
import java.util.ArrayList;

public class RMRoute  implements Serializable{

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
     * 距离
     */
    private int distance;
    /**
     * Kept as an int here, while each NavigatePoint stores its own distance as a float.
     */
    public int getDistance() {
        return distance;
    }
    public void setDistance(int distance) {
        this.distance = distance;
    }
    /**
     * 路径点列表
     */
    private ArrayList<NavigatePoint> pointlist;
    /**
     * Returns the stored list itself, or null until setPointlist is called.
     */
    public ArrayList<NavigatePoint> getPointlist() {
        return pointlist;
    }
    public void setPointlist(ArrayList<NavigatePoint> pointlist) {
        this.pointlist = pointlist;
    }
    
}
