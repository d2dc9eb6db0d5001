/*
 * Holds one gift card record in public fields that also have getters and setters, so direct access
 * and the accessors read and write the same value. Dates are strings, the status and invalid
 * fields are ints, and nothing here derives one field from another.
 */
package com.privomex.gangwanapp.entity;

public class GiftCardEntity {
    public String endDate;
    public int gcStatus;
    public String gchID;
    public String giftCardName;
    /**
     * giftCardPosition is a float while orderPrice is an int, so only the former can carry a
     * fractional value such as 12.5. A value like that would have to be truncated by the caller
     * before it goes into orderPrice.
     */
    public float giftCardPosition;
    public int invalid;
    public int orderPrice;
    public String releaseDate;

    public String getEndDate() {
        return this.endDate;
    }

    public int getGcStatus() {
        return this.gcStatus;
    }

    public String getGchID() {
        return this.gchID;
    }

    public String getGiftCardName() {
        return this.giftCardName;
    }

    public float getGiftCardPosition() {
        return this.giftCardPosition;
    }

    public int getInvalid() {
        return this.invalid;
    }

    public int getOrderPrice() {
        return this.orderPrice;
    }

    public String getReleaseDate() {
        return this.releaseDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public void setGcStatus(int gcStatus) {
        this.gcStatus = gcStatus;
    }

    public void setGchID(String gchID) {
        this.gchID = gchID;
    }

    public void setGiftCardName(String giftCardName) {
        this.giftCardName = giftCardName;
    }

    public void setGiftCardPosition(float giftCardPosition) {
        this.giftCardPosition = giftCardPosition;
    }

    public void setInvalid(int invalid) {
        this.invalid = invalid;
    }

    public void setOrderPrice(int orderPrice) {
        this.orderPrice = orderPrice;
    }

    public void setReleaseDate(String releaseDate) {
        this.releaseDate = releaseDate;
    }
}
