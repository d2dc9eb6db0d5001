/*
 * Holds one special-event record with long ids and a remaining count, strings for the name, logo,
 * description, template type, notice flag and discount bounds, begin and end times, and an image
 * path with an int width and height. Every field is public and also has a plain getter and setter,
 * so values can be read or changed either way with no checks.
 */
package com.privomex.gangwanapp.entity;

public class FavoriteSpecialShopEntity
{
  /**
   * ShowsImagePath is the only capitalised field. Its accessors are getShowsImagePath and
   * setShowsImagePath, the same names a lowercase field would produce.
   */
  public String ShowsImagePath;
  public String beginTime;
  public String endTime;
  public long favorite_id;
  /**
   * isNotice is a String rather than a boolean, so its getter keeps the get prefix and is named
   * getIsNotice.
   */
  public String isNotice;
  public String logoPath;
  /**
   * minDiscount and maxDiscount are strings, so ordering them needs a parse, and nothing checks
   * that the minimum is not above the maximum.
   */
  public String maxDiscount;
  public String minDiscount;
  public String saleDescription;
  /**
   * showsImage_w and showsImage_h default to 0, so a ratio such as height divided by width must
   * guard against an unset width.
   */
  public int showsImage_h;
  public int showsImage_w;
  public long specialID;
  public String specialName;
  public long specialSurplus;
  public String templateType;

  public String getBeginTime()
  {
    return this.beginTime;
  }

  public String getEndTime() {
    return this.endTime;
  }

  public long getFavorite_id() {
    return this.favorite_id;
  }

  public String getIsNotice() {
    return this.isNotice;
  }

  public String getLogoPath() {
    return this.logoPath;
  }

  public String getMaxDiscount() {
    return this.maxDiscount;
  }

  public String getMinDiscount() {
    return this.minDiscount;
  }

  public String getSaleDescription() {
    return this.saleDescription;
  }

  public String getShowsImagePath() {
    return this.ShowsImagePath;
  }

  public int getShowsImage_h() {
    return this.showsImage_h;
  }

  public int getShowsImage_w() {
    return this.showsImage_w;
  }

  public long getSpecialID() {
    return this.specialID;
  }

  public String getSpecialName() {
    return this.specialName;
  }

  public long getSpecialSurplus() {
    return this.specialSurplus;
  }

  public String getTemplateType()
  {
    return this.templateType;
  }

  public void setBeginTime(String beginTime)
  {
    this.beginTime = beginTime;
  }

  public void setEndTime(String endTime) {
    this.endTime = endTime;
  }

  public void setFavorite_id(long favorite_id) {
    this.favorite_id = favorite_id;
  }

  public void setIsNotice(String isNotice) {
    this.isNotice = isNotice;
  }

  public void setLogoPath(String logoPath) {
    this.logoPath = logoPath;
  }

  public void setMaxDiscount(String maxDiscount) {
    this.maxDiscount = maxDiscount;
  }

  public void setMinDiscount(String minDiscount) {
    this.minDiscount = minDiscount;
  }

  public void setSaleDescription(String saleDescription) {
    this.saleDescription = saleDescription;
  }

  public void setShowsImagePath(String showsImagePath) {
    this.ShowsImagePath = showsImagePath;
  }

  public void setShowsImage_h(int showsImage_h) {
    this.showsImage_h = showsImage_h;
  }

  public void setShowsImage_w(int showsImage_w) {
    this.showsImage_w = showsImage_w;
  }

  public void setSpecialID(long specialID) {
    this.specialID = specialID;
  }

  public void setSpecialName(String specialName) {
    this.specialName = specialName;
  }

  public void setSpecialSurplus(long specialSurplus) {
    this.specialSurplus = specialSurplus;
  }

  public void setTemplateType(String templateType)
  {
    this.templateType = templateType;
  }
}
