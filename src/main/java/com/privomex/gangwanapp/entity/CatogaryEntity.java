/*
 * Describes one category with an int id and level, a name, an icon string, a parent kept as a
 * string and a recommend flag, using plain getters and setters plus a toString.
 */
package com.privomex.gangwanapp.entity;

public class CatogaryEntity
{
  private String className;
  private String class_icon;
  private int classid;
  private int level;
  private String parent;
  /**
   * recommend defaults to false when its setter is never called.
   */
  private boolean recommend;

  public String getClassName()
  {
    return this.className;
  }

  public String getClass_icon() {
    return this.class_icon;
  }

  public int getClassid() {
    return this.classid;
  }

  public int getLevel() {
    return this.level;
  }

  public String getParent() {
    return this.parent;
  }

  /**
   * The getter for the boolean uses the is prefix, as bean naming allows, so the property is read
   * through isRecommend.
   */
  public boolean isRecommend() {
    return this.recommend;
  }

  public void setClassName(String className) {
    this.className = className;
  }

  public void setClass_icon(String class_icon) {
    this.class_icon = class_icon;
  }

  public void setClassid(int classid) {
    this.classid = classid;
  }

  public void setLevel(int level) {
    this.level = level;
  }

  public void setParent(String parent) {
    this.parent = parent;
  }

  public void setRecommend(boolean recommend) {
    this.recommend = recommend;
  }

  public String toString() {
    return "CatogaryEntity [level=" + this.level + ", classid=" + this.classid + ", className=" + this.className + ", class_icon=" + this.class_icon + ", parent=" + this.parent + ", recommend=" + this.recommend + "]";
  }
}
