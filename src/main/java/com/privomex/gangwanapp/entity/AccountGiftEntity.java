/*
 * Carries a gift card's id and name with two float amounts, exposed through plain getters and
 * setters, and renders all four fields in toString.
 */
package com.privomex.gangwanapp.entity;

public class AccountGiftEntity {
  private String gchID;
  private String giftCardName;
  /**
   * Stored as a float, so fractional amounts keep only single precision; the value is 0.0 until
   * the setter runs.
   */
  private float giftCardPosition;
  private float orderPrice;

  public String getGchID()
  {
    return this.gchID;
  }

  public String getGiftCardName()
  {
    return this.giftCardName;
  }

  public float getGiftCardPosition()
  {
    return this.giftCardPosition;
  }

  public float getOrderPrice()
  {
    return this.orderPrice;
  }

  public void setGchID(String gchID)
  {
    this.gchID = gchID;
  }

  public void setGiftCardName(String giftCardName)
  {
    this.giftCardName = giftCardName;
  }

  public void setGiftCardPosition(float giftCardPosition)
  {
    this.giftCardPosition = giftCardPosition;
  }

  public void setOrderPrice(float orderPrice)
  {
    this.orderPrice = orderPrice;
  }

  /**
   * The output order differs from the declaration order, with giftCardPosition printed first.
   */
  public String toString()
  {
    return "AccountGiftEntity [giftCardPosition=" + this.giftCardPosition + ", gchID=" + this.gchID + ", giftCardName=" + this.giftCardName + ", orderPrice=" + this.orderPrice + "]";
  }
}
