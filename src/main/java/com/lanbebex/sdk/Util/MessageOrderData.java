/*
 * Holds one bill-book row as four strings, each with a getter and setter. Nothing is parsed or
 * checked, so each getter returns null until its setter runs.
 */
package com.lanbebex.sdk.Util;

/**
 * One bill-book row: game, order id, amount and time, all as the server sent them.
 */
public class MessageOrderData {
    private String gameName;
    private String orderID;
    /**
     * A string, so the amount is shown exactly as received, with no rounding.
     */
    private String money;
    private String orderTime;

    public String getGameName() {
        return gameName;
    }

    public void setGameName(String gameName) {
        this.gameName = gameName;
    }

    public String getOrderID() {
        return orderID;
    }

    public void setOrderID(String orderID) {
        this.orderID = orderID;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getOrderTime() {
        return orderTime;
    }

    public void setOrderTime(String orderTime) {
        this.orderTime = orderTime;
    }
}
