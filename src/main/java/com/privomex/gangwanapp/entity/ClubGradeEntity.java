/*
 * Describes one club grade with an id, a name, a rights text, an add time, an int validity period
 * and an int value range from value_from to value_to.
 */
package com.privomex.gangwanapp.entity;

import java.io.Serializable;

/**
 * The class is Serializable but declares no serialVersionUID, so Java derives one from the class
 * shape. Adding or changing fields can then stop earlier serialized copies from being read.
 */
public class ClubGradeEntity implements Serializable {
  /**
   * The fields are public as well as having accessors, so code can change them without going
   * through the setters.
   */
  public String addTime;
  public int coins_validity_period;
  public int id;
  public String name;
  public String rights;
  public int value_from;
  public int value_to;

  public String getAddTime()
  {
    return this.addTime;
  }
  public int getCoins_validity_period() {
    return this.coins_validity_period;
  }
  public int getId() {
    return this.id;
  }
  public String getName() {
    return this.name;
  }
  public String getRights() {
    return this.rights;
  }
  public int getValue_from() {
    return this.value_from;
  }
  public int getValue_to() {
    return this.value_to;
  }

  public void setAddTime(String addTime)
  {
    this.addTime = addTime;
  }

  public void setCoins_validity_period(int coins_validity_period)
  {
    this.coins_validity_period = coins_validity_period;
  }

  public void setId(int id) {
    this.id = id;
  }

  public void setName(String name) {
    this.name = name;
  }

  public void setRights(String rights) {
    this.rights = rights;
  }

  public void setValue_from(int value_from) {
    this.value_from = value_from;
  }

  public void setValue_to(int value_to) {
    this.value_to = value_to;
  }
}
