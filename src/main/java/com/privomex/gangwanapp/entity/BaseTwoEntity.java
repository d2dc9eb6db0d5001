/*
 * Holds two public int fields, mType and mTypetwo, both defaulting to 0.
 */
package com.privomex.gangwanapp.entity;

public class BaseTwoEntity {
  public int mType;
  public int mTypetwo;
}
