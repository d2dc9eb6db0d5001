/*
 * Holds one area record as four strings (id, name, level and parent), each behind a plain getter
 * and setter.
 */
package com.privomex.gangwanapp.entity;

public class AddressListEntity {
  private String areaID;
  private String areaName;
  /**
   * level is a string here, unlike the int level in CatogaryEntity, so numeric comparisons need a
   * parse.
   */
  private String level;
  private String parent;

  public String getAreaID()
  {
    return this.areaID;
  }

  public String getAreaName() {
    return this.areaName;
  }

  public String getLevel() {
    return this.level;
  }

  public String getParent() {
    return this.parent;
  }

  public void setAreaID(String areaID) {
    this.areaID = areaID;
  }

  public void setAreaName(String areaName) {
    this.areaName = areaName;
  }

  public void setLevel(String level) {
    this.level = level;
  }

  public void setParent(String parent) {
    this.parent = parent;
  }
}
