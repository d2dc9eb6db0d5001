/*
 * Holds a single public int, mType, which defaults to 0 and has no accessors.
 */
package com.privomex.gangwanapp.entity;

public class BaseEntity {
  public int mType;
}
