/*
 * Serializable result holder that pairs an error code and message with a list of BuildInfo
 * entries, exposed through plain getters and setters.
 */
package com.jalbemex.location.entity;

import com.jalbemex.common.model.BuildInfo;

import java.io.Serializable;
import java.util.ArrayList;

public class BuildAngleList implements Serializable {

  private static final long serialVersionUID = 1L;
  
  /**
   * Starts at -1, so a result whose code was never set reads as -1.
   */
  private int error_code = -1;
  private String error_msg;
  private ArrayList<BuildInfo> list;

  public int getError_code() {
    return error_code;
  }

  public String getError_msg() {
    return error_msg;
  }

  public ArrayList<BuildInfo> getList() {
    return list;
  }

  public void setError_code(int error_code) {
    this.error_code = error_code;
  }

  public void setError_msg(String error_msg) {
    this.error_msg = error_msg;
  }

  public void setList(ArrayList<BuildInfo> list) {
    this.list = list;
  }

}
