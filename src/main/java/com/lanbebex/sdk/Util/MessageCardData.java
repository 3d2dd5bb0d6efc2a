/*
 * A plain holder for one card's data: id, name, condition, reduced price, and start and end times.
 * Each is read and written through its own getter and setter, with no checks.
 */
package com.lanbebex.sdk.Util;

public class MessageCardData {
    private String CardId;
    /**
     * A double that reads 0.0 until set; the string fields read null until set.
     */
    private double CardReducePrice;
    private String CardName;
    private String CardCondition;
    private String CardStartTime;
    private String CardEndTime;


    public String getCardId() {
        return CardId;
    }

    public void setCardId(String cardId) {
        CardId = cardId;
    }

    public double getCardReducePrice() {
        return CardReducePrice;
    }

    public void setCardReducePrice(double cardReducePrice) {
        CardReducePrice = cardReducePrice;
    }

    public String getCardName() {
        return CardName;
    }

    public void setCardName(String cardName) {
        CardName = cardName;
    }

    public String getCardCondition() {
        return CardCondition;
    }

    public void setCardCondition(String cardCondition) {
        CardCondition = cardCondition;
    }

    public String getCardStartTime() {
        return CardStartTime;
    }

    public void setCardStartTime(String cardStartTime) {
        CardStartTime = cardStartTime;
    }

    public String getCardEndTime() {
        return CardEndTime;
    }

    public void setCardEndTime(String cardEndTime) {
        CardEndTime = cardEndTime;
    }
}
