/*
 * Serializable holder pairing a city name with its list of BuildInfo entries; the getter returns
 * the stored list itself, so changes a caller makes to it also change this object.
 */
package com.jalbemex.frm.model;

import com.jalbemex.common.model.BuildInfo;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 城市与建筑物信息
 */
public class CityInfo implements Serializable{
    private static final long serialVersionUID = 1L;
    /**
     * 楼宇信息列表
     */
    private ArrayList<BuildInfo> buildlist;
    public ArrayList<BuildInfo> getBuildlist() {
        return buildlist;
    }
    public String getCity() {
        return city;
    }
    public void setBuildlist(ArrayList<BuildInfo> buildlist) {
        this.buildlist = buildlist;
    }
    public void setCity(String city) {
        this.city = city;
    }
    /**
     * 城市名称
     */
    private String city;
    
    
}
